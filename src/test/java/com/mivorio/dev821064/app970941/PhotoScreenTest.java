/*
 * Drives Gallery201935_Content under Robolectric with MediaStore registered, storage mounted and
 * WallpaperManager replaced by a shadow that only counts streams. Each test starts the screen
 * through start and reaches the current page through the pager adapter's fragment cache. It then
 * clicks menu items or the photo's context menu and reads back the resulting chooser intents,
 * saved files, MediaStore inserts, toasts and dialogs. legacyHost resets the process-wide pieces
 * before every test.
 */
package com.mivorio.dev821064.app970941;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhotoScreenTest.WallpaperManagerShadow.class)
public class PhotoScreenTest {

    /**
     * Wallpaper saving needs this permission; tests either grant it or check that it is asked for.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<Gallery201935_Content> controller;

    private Gallery201935_Content start(Integer index) {
        Intent intent = new Intent(app, Gallery201935_Content.class);
        // A null index leaves the extra out, to check the default first page.
        if (index != null) {
            intent.putExtra("index_position", index);
        }
        controller = Robolectric.buildActivity(Gallery201935_Content.class, intent).setup();
        return controller.get();
    }

    private static View page(Gallery201935_Content activity) {
        // The second get unwraps the cached entry for the current position, which is present
        // because that page is on screen.
        return activity.pagerAdapter.fragmentCache.get(activity.pager.getCurrentItem()).get().getView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static Bitmap loadedPhoto(View page) throws InterruptedException {
        ImageView photo = page.findViewById(R.id.photo);
        // Glide decodes off the main thread, so the loop sleeps 10 ms and drains the main looper
        // up to 500 times, about five seconds, until a drawable appears.
        for (int i = 0; i < 500 && photo.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ((GlideBitmapDrawable) photo.getDrawable()).getBitmap();
    }

    private static File picture(String name) {
        // Saved wallpapers go into a fixed subfolder of the public Pictures directory.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Anne Marie Lyrics/" + name);
    }

    /** Robolectric 4.18.1's WallpaperManager shadow needs a class of SDK 36; this one counts the streams set. */
    @Implements(WallpaperManager.class)
    public static class WallpaperManagerShadow {
        /**
         * The counter is static so that tests can read it without the shadow instance; legacyHost
         * zeroes it before each test.
         */
        static int streamsSet;

        @Implementation
        protected void setStream(InputStream stream) {
            streamsSet++;
        }
    }

    @Before
    public void legacyHost() throws Exception {
        // The MediaStore of a device where the app's target keeps legacy storage, which takes _data.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileProvider keeps each authority's root for the process; each test has new app folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        WallpaperManagerShadow.streamsSet = 0;
    }

    @Test
    public void opensAtIndexWithItsPhotoTitleAndHiddenCaption() throws Exception {
        Gallery201935_Content activity = start(2);
        // The extra picked page 2, and that page starts with its caption block hidden.
        assertEquals(2, activity.pager.getCurrentItem());
        View page = page(activity);
        assertEquals("Orange", text(page, R.id.title));
        assertEquals("An orange placeholder photo.", text(page, R.id.caption));
        assertEquals(View.GONE, page.findViewById(R.id.captions).getVisibility());
        // GlideConfiguration asks for ARGB_8888; Glide 3 alone decodes an opaque JPEG as RGB_565.
        assertEquals(Bitmap.Config.ARGB_8888, loadedPhoto(page).getConfig());

        // Without the extra, the pager opens on its first page.
        activity = start(null);
        assertEquals(0, activity.pager.getCurrentItem());
        assertEquals("Blue", text(page(activity), R.id.title));
    }

    @Test
    public void captionStateSurvivesRecreation() {
        Gallery201935_Content activity = start(1);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.captions));
        // idle runs the work the toggle posted, so the final visibility can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, page(activity).findViewById(R.id.captions).getVisibility());

        // recreate saves state and builds a new instance; the visible flag comes back through the
        // fragment arguments that setCaptionsVisible wrote.
        controller.recreate();
        assertEquals(View.VISIBLE, page(controller.get()).findViewById(R.id.captions).getVisibility());
    }

    @Test
    public void shareOffersCopyThroughFileProvider() throws Exception {
        Gallery201935_Content activity = start(1);
        shadowOf(activity).clickMenuItem(R.id.share);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.mivorio.dev821064.app970941.provider", stream.getAuthority());
        // Reading the stream through the resolver proves the content URI maps to a byte-identical
        // copy of the asset.
        try (InputStream copy = app.getContentResolver().openInputStream(stream);
             InputStream asset = app.getAssets().open("Gallery201935/gallery_2/photo_2.jpg")) {
            assertArrayEquals(asset.readAllBytes(), copy.readAllBytes());
        }

        // A copy that cannot be written, as on a full disk, offers no chooser.
        File files = activity.getFilesDir();
        // File.delete removes a directory only when it is empty, so the copies go first.
        for (File copy : files.listFiles()) {
            copy.delete();
        }
        // A plain file in the folder's place makes every write under it fail.
        assertTrue(files.delete() && files.createNewFile());
        shadowOf(activity).clickMenuItem(R.id.share);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void wallpaperAsksForStoragePermission() {
        Gallery201935_Content activity = start(0);
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        // Request code 2 is the one onRequestPermissionsResult receives below, which ties the
        // grant to the wallpaper action.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[] { STORAGE }, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        activity = start(0);
        // When a rationale is due, the screen explains first, and only the dialog's positive
        // button sends the request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(STORAGE);
        // Granting in the shadow and then delivering the result replays the system's answer; the
        // screen then continues to the set-as chooser.
        activity.onRequestPermissionsResult(2, new String[] { STORAGE }, new int[] { PackageManager.PERMISSION_GRANTED });
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void wallpaperIsSavedAndOfferedToSetAs() {
        shadowOf(app).grantPermissions(STORAGE);
        Gallery201935_Content activity = start(2);
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        // Two clicks save two files; the second takes a 1 suffix instead of overwriting the first.
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);

        assertTrue(picture("wallpaper.jpg").exists());
        assertTrue(picture("wallpaper1.jpg").exists());
        // The second insert stores the absolute path in the _data column, the legacy form that
        // legacyHost prepares for.
        assertEquals(picture("wallpaper1.jpg").getAbsolutePath(), shadowOf(app.getContentResolver())
                .getInsertStatements().get(1).getContentValues().getAsString(MediaStore.Images.ImageColumns.DATA));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The attach intent points at a MediaStore image entry rather than a file path.
        assertTrue(attach.getDataString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
    }

    @Test
    public void withNoSetAsAppWallpaperIsSetDirectlyOrStorageWarned() {
        shadowOf(app).grantPermissions(STORAGE);
        // With activity checking on, nothing resolves the set-as intent, so the screen sets the
        // wallpaper itself through WallpaperManager and the shadow counts it.
        shadowOf(app).checkActivities(true);
        Gallery201935_Content activity = start(0);
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        assertEquals(1, WallpaperManagerShadow.streamsSet);

        ShadowToast.reset();
        // Two change broadcasts give one toast, so the confirmation is shown once, not once per
        // broadcast.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Wallpaper set.", ShadowToast.getTextOfLatestToast());

        // Unmounted storage makes the save fail before any wallpaper step, and the click ends in
        // the storage toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        assertEquals("Storage is not available, so the photo could not be saved.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressOnPhotoOffersWallpaperAndShare() {
        shadowOf(app).grantPermissions(STORAGE);
        Gallery201935_Content activity = start(0);
        // The loop opens the context menu twice, choosing the first item and then the second.
        for (int item = 0; item < 2; item++) {
            // The long press opens a menu because PhotoViewerFragment registered the photo for the
            // activity's context menu.
            assertTrue(page(activity).findViewById(R.id.photo).performLongClick());
            AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Set as wallpaper", menu.getListView().getAdapter().getItem(0).toString());
            assertEquals("Share", menu.getListView().getAdapter().getItem(1).toString());
            shadowOf(menu).clickOnItem(item);
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            Intent offered = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            // Item 0 must reach the set-as chooser and item 1 the share chooser.
            assertEquals(item == 0 ? Intent.ACTION_ATTACH_DATA : Intent.ACTION_SEND, offered.getAction());
        }
    }

    @Test
    public void upReturnsToHtmlScreen() {
        Gallery201935_Content activity = start(0);
        // android.R.id.home is the Up arrow; MivorioActivity starts the parent with CLEAR_TOP and
        // finishes this screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(activity).getNextStartedActivity();
        assertEquals(Html142878.class.getName(), up.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
