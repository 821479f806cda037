/*
 * Shows a swipeable pager of photos bundled as assets, with titles and captions read from three
 * parallel string arrays, and lets the user toggle captions, share the current photo or set it as
 * wallpaper. The adapter builds one viewer fragment per index and keeps weak references to live
 * fragments, so a caption toggle can reach pages already on screen. Sharing copies the asset into
 * app-internal files and hands it out through a file provider URI. Wallpaper first passes a
 * storage-permission check, then uses either an attach-data chooser for a copy saved in public
 * Pictures or a direct WallpaperManager stream, whose success a registered broadcast receiver
 * reports. Caption visibility survives recreation through the saved-state bundle.
 */
package com.mivorio.dev821064.app970941;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mivorio.dev821064.app970941.ads.AdPosition;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Listens to its own pager so caption visibility is re-applied to pages as they scroll into view.
 */
public class Gallery201935_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;

    int selectedIndex = -1;

    /**
     * Gates the jump in onCreate to the page given by the launching intent's index_position extra.
     */
    private boolean shouldScrollToIntentIndex = true;

    /**
     * Read once when the activity is constructed; gates the wallpaper menu item, the context item
     * and both wallpaper paths.
     */
    private boolean wallpaperEnabled = !WallpaperSupport.isWallpaperDisabled();
    private boolean shareEnabled = true;
    /**
     * Also decides whether the captions toggle exists at all: with false, onCreateOptionsMenu
     * removes that item.
     */
    private boolean captionsEnabledByDefault = false;

    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperSetReceiver();
    /**
     * Set just before a direct setStream so the receiver shows its success toast only for a
     * wallpaper change this activity started; reset on failure or after the toast.
     */
    private boolean awaitingWallpaperConfirmation = false;

    /**
     * One caption state shared by every page: passed to each new fragment and pushed to existing
     * ones when toggled.
     */
    private boolean captionsVisible = captionsEnabledByDefault;
    /**
     * Null until onCreate builds it; handed unchanged to every fragment that getItem creates.
     */
    private CaptionSettings captionSettings = null;

    private static MivorioActivity.ThemeHelper themeHelper = new MivorioActivity.ThemeHelper();

    /**
     * One page per entry of the photo_files array; as a state adapter it destroys off-screen
     * fragments, so the weak cache only reaches pages that may still be alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

       /**
        * Keyed by page index; weak so it never keeps a destroyed fragment alive. Entries are
        * cleared, not removed, so a lookup can return a reference whose get() is null.
        */
       Map<Integer, WeakReference<Fragment>> fragmentCache =
              new HashMap<Integer, WeakReference<Fragment>>();

           public PhotoPagerAdapter(FragmentManager fm) {
               super(fm);
           }

           @Override
           public final int getCount() {
               // The count comes from the files array alone, so the titles and captions arrays
               // must have at least as many entries for getItem to index them.
               return getResources().getStringArray(R.array.Gallery201935_photo_files).length;
           }

           @Override
           public final Fragment getItem(int position) {
              String[] sourceArray, titleArray, descArray;
              Resources r = getResources();
              if (r != null) {
                 sourceArray = r.getStringArray(R.array.Gallery201935_photo_files);
                 titleArray = r.getStringArray(R.array.Gallery201935_photo_titles);
                 descArray = r.getStringArray(R.array.Gallery201935_photo_captions);

                 if (sourceArray != null && titleArray != null && descArray != null) {
                    // The asset path is the folder prefix plus the file name, e.g. index 0 with
                    // "beach.png" gives "Gallery201935/gallery_2/beach.png"; the current caption
                    // flag is passed so a newly built page matches the last toggle.
                    return PhotoViewerFragment.newInstance("Gallery201935/gallery_2/" + sourceArray[position], titleArray[position], descArray[position],
                       captionsVisible, captionSettings);
                 }
              }
              return null;
           }

           @Override
           public final void destroyItem(ViewGroup container, int position, Object object) {
              super.destroyItem(container, position, object);
              // Clearing the reference after the page is destroyed makes the caption loop in
              // onOptionsItemSelected see null for this index.
              WeakReference<Fragment> reference = fragmentCache.get(position);
              if (reference != null) {
                  reference.clear();
              }
           }


           @Override
           public final Object instantiateItem(ViewGroup container, int position) {
              // The superclass returns the fragment it already holds for this index or builds one
              // through getItem; either way the result is recorded in the cache.
              Object o = super.instantiateItem(container, position);
              if (o != null) {
                 PhotoViewerFragment viewerFragment = (PhotoViewerFragment)o;
                 // The old reference is cleared before being replaced so it never points at an
                 // earlier fragment instance.
                 WeakReference<Fragment> reference = fragmentCache.get(position);
                 if (reference != null) {
                     reference.clear();
                 }
                 fragmentCache.put(position, new WeakReference<>(viewerFragment)); // hold a reference to the object so it can be used to update itself
              }
              return o;
           }
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Up navigation to the parent is offered only while the "material" theme is in use.
        return themeHelper.usesTheme(this, "material");
    }

    @Override
    protected int getDetailOverridesResId() {
        // Unpinned detail styles are swapped for their pinned twin, e.g. UnpinnedNoImage becomes
        // PinnedNoImage; any other style passes through unchanged.
        final int theme = super.getDetailOverridesResId();

        // replace unpinned detail themes with their pinned variants
        switch (theme) {
            case R.style.DetailOverrides_UnpinnedWithBackgroundImage:
                return R.style.DetailOverrides_PinnedWithBackgroundImage;
            case R.style.DetailOverrides_UnpinnedNoImage:
                return R.style.DetailOverrides_PinnedNoImage;
        }
        return theme;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
       return getString(R.string.Gallery201935_activity_title);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery201935_activity_title);

        if (savedInstanceState != null) {
            // A restored bundle without the key falls back to true, while a fresh start uses the
            // default flag.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsEnabledByDefault;
        }

        captionSettings = CaptionSettings.from(this);

        // Register broadcast receiver for wallpaper changes
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy; the two calls must stay paired or
        // unregisterReceiver throws.
        registerReceiver(wallpaperChangeReceiver, intentFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        pager = findViewById(R.id.pager);
        // A 16dp gap between pages, converted to pixels for the screen density, e.g. 32px at
        // density 2.0.
        pager.setPageMargin((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        // -1 means the intent carried no index; the jump is made without smooth scrolling so the
        // chosen photo appears directly.
        if (shouldScrollToIntentIndex) {
            int pos = -1;

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                pos = extras.getInt("index_position", -1);
            }

            if (pos != -1) {
                pager.setCurrentItem(pos, false);
            }
        }

        // Banner ad
        AdBannerLoader.loadBanner(this,
                findViewById(R.id.contentAdLayout), AdPosition.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregister broadcast listeners
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public void onDelayedAdLoad() {
        // Loads the same content banner again when the base activity triggers a delayed ad load.
        super.onDelayedAdLoad();
        // Banner ad
        AdBannerLoader.loadBanner(this,
                findViewById(R.id.contentAdLayout), AdPosition.CONTENT);
    }

    /**
     * Returns null when sharing is off, the index has no asset, or the copy fails. Each call
     * writes a new file named by the current milliseconds plus the asset's extension, so repeated
     * shares never overwrite a file another app may still be reading.
     */
    private Intent createShareIntent(int position) {
        if (shareEnabled) {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("image/*");
            // Copy the asset to internal storage and share it through the file provider.
            String file = getPhotoAssetPath(position);
            if (file != "") {
                Uri u = null;

                // The extension keeps its dot and is taken after the last dot, e.g.
                // "gallery_2/beach.png" gives ".png"; the path must contain a dot.
                String fileExtension = file.substring(file.lastIndexOf("."));
                String targetName = System.currentTimeMillis() + fileExtension;
                File targetFile = new File(getFilesDir(), targetName);

                InputStream in = null;
                FileOutputStream out = null;
                try {
                    in = getAssets().open(file);
                    // Copies in 1 KB chunks until read returns 0 or -1.
                    byte[] temp = new byte[1024];
                    out = new FileOutputStream(targetFile);
                    int count;
                    while ((count = in.read(temp, 0, temp.length)) > 0) {
                        out.write(temp, 0, count);
                    }
                    out.close();
                    in.close();

                    // The authority is the package name plus ".provider" and must match the
                    // FileProvider declared in the manifest, or getUriForFile throws and the catch
                    // returns null.
                    u = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", targetFile);
                    // The read grant lets the receiving app open the content URI without storage
                    // permission.
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    i.putExtra(Intent.EXTRA_STREAM, u);
                    return i;
                }
                catch(Exception e) {
                    // Whatever was opened is closed and null returned, so callers simply start
                    // nothing.
                    try {
                        if (out != null) out.close();
                        if (in != null) in.close();
                    } catch (IOException ignored) {
                    }
                    return null;
                }
            }
        }

        return null;
    }

    private Intent createShareChooser(int position) {
        if (shareEnabled) {
            Intent shareIntent = createShareIntent(position);
            if (shareIntent != null) {
                // Wraps the send intent in a system chooser titled with the share_using string.
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }

        return null;
    }

    /**
     * Out-of-range indexes give "", which every caller tests for before using the path.
     */
    private String getPhotoAssetPath(int position) {
        String[] sourceArray;
        sourceArray = getResources().getStringArray(R.array.Gallery201935_photo_files);
        if ( position >= 0 && position < sourceArray.length && sourceArray[position] != "" ) {
            return "Gallery201935/gallery_2/" + sourceArray[position];
        }
        return "";
    }

    private void setFragmentCaptions(int position, boolean captionsVisible, boolean animate) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            // instantiateItem returns the fragment held for the index or builds one, so this
            // reaches pages the weak cache may have lost.
            PhotoViewerFragment viewerFragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
            if (viewerFragment != null) {
                viewerFragment.setCaptionsVisible(captionsVisible, animate);
            }
        }
    }

    // page scrolled
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Both the current and the following page can be visible mid-swipe; for the last page
        // position + 1 fails the bounds check and is skipped.
        setFragmentCaptions(position, captionsVisible, false);
        setFragmentCaptions(position + 1, captionsVisible, false);
    }

    // page scroll state changed
    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    // page selected
    @Override
    public final void onPageSelected(int position) {
        pager.pendingAnimation = null;

        // Re-applies the shared flag without animation in case the new page was built before the
        // last toggle.
        setFragmentCaptions(position, captionsVisible, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Photo menu
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            // Items are removed from the inflated menu rather than hidden, so they also disappear
            // from any overflow list.
            if (!captionsEnabledByDefault) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            // The share item is added in code, always shown as an action with the share icon, and
            // handled by the R.id.share case below.
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.captions:
                // Flips the shared flag; the visible page animates the change, every other live
                // page switches instantly.
                captionsVisible = !captionsVisible;

                int position = pager.getCurrentItem();
                setFragmentCaptions(position, captionsVisible, true);

                // Pages missing from the cache or already collected are skipped; they pick up the
                // flag when getItem rebuilds them.
                for (int i = 0; i < pagerAdapter.getCount(); ++i) {
                    WeakReference<Fragment> reference = pagerAdapter.fragmentCache.get(i);
                    PhotoViewerFragment viewerFragment = (PhotoViewerFragment) ((reference != null) ? reference.get() : null);
                    if (i != position && viewerFragment != null) {
                        viewerFragment.setCaptionsVisible(captionsVisible, false);
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                setWallpaperWithPermission();
                return true;
            case R.id.share:
                // A null chooser means sharing is off or the copy failed, and nothing is started.
                Intent shareChooser = createShareChooser(pager.getCurrentItem());
                if (shareChooser != null) {
                    startActivity(shareChooser);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private int permissionRequestCode;
    /**
     * Writing the saved copy needs external storage; if the permission is already granted the
     * current page is set at once, otherwise the result arrives in onRequestPermissionsResult.
     */
    private void setWallpaperWithPermission() {
        // This code must equal the case in onRequestPermissionsResult.
        permissionRequestCode = 2;

        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // The rationale dialog is shown only when the system says the user has previously
            // declined.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                       // The same listener serves both buttons, so only OK leads to the request;
                       // Cancel just closes the dialog.
                       if (which == DialogInterface.BUTTON_POSITIVE) {
                          ActivityCompat.requestPermissions(Gallery201935_Content.this,
                             new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                       }
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode);
            }
        } else {
            setWallpaperFromAssets(pager.getCurrentItem());
        }
    }


    private void showPermissionRationale(String message, final DialogInterface.OnClickListener onClickListener) {
        // Builds a two-button alert whose buttons both report to the supplied listener.
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);

        builder.setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // The grant array is empty when the request is interrupted; only the first entry
                // is checked because one permission is requested.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Uses the page shown when the result arrives, which may differ from the page
                    // shown when the request was made.
                    setWallpaperFromAssets(pager.getCurrentItem());
                }
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled) {
            // The group id identifies the action in onContextItemSelected: 1 for wallpaper, 3 for
            // share; every item id is 0.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = pager.getCurrentItem();
        if (position != -1) {
            // Dispatch is by group id because all item ids are equal.
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        setWallpaperWithPermission();
                    }
                    return true;
                case 2: // nothing to do
                    return true;
                case 3:
                    if (shareEnabled) {
                        Intent shareIntent = createShareChooser(position);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        }

        return super.onContextItemSelected(item);
    }

    /**
     * isWallpaperAttach starts true, so from Gingerbread up the attach chooser path is always
     * taken; below it a writable external storage selects the chooser, otherwise the asset is
     * streamed straight to WallpaperManager.
     */
    private void setWallpaperFromAssets(int position) {
        if (wallpaperEnabled) {
            boolean isWallpaperAttach = true;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                isWallpaperAttach = StorageHelper.isExternalStorageWritable();
            }

            if (!isWallpaperAttach) {
                String sourceFile = getPhotoAssetPath(position);
                if (sourceFile != "") {
                    try {
                        // Set before setStream so a change broadcast delivered during or after the
                        // call finds the flag already true.
                        awaitingWallpaperConfirmation = true;
                        // Success is reported by the wallpaper change receiver.
                        InputStream in = getResources().getAssets().open(sourceFile);
                        WallpaperManager.getInstance(this).setStream(in);
                        in.close();
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        awaitingWallpaperConfirmation = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                setWallpaperViaAttach(position);
            }
        }
    }

    /**
     * Saves a copy into public Pictures, resolves it to a MediaStore content URI and offers an
     * ACTION_ATTACH_DATA chooser; when no app handles it, a storage warning or a direct stream set
     * takes over.
     */
    private void setWallpaperViaAttach(int position) {
        if (wallpaperEnabled) {
            String sourceFile = getPhotoAssetPath(position);
            if (sourceFile != "") {
                Uri jpegUri = saveImageToGallery(position, wallpaperEnabled);

                Uri mediaUri = findOrInsertMediaUri(this, new File(jpegUri.getPath()));

                if (mediaUri != null) {
                    Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    wallpaperIntent.setDataAndType(mediaUri, "image/*");
                    wallpaperIntent.putExtra("mimeType", "image/*");
                    // Read and write grants let the chosen app open the media URI.
                    wallpaperIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Intent chooserIntent = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));

                    // NEW_TASK makes the chooser start as its own task.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();

                    try {
                        startActivity(chooserIntent);
                        return;
                    }
                    catch(ActivityNotFoundException ex) {
                        // When the storage helper asks for its warning, it replaces the direct
                        // fallback entirely.
                        if (StorageHelper.shouldShowStorageWarning()) {
                            StorageHelper.showStorageWarning(this);
                            return;
                        }
                        try {
                            // No activity handles the image, so set the wallpaper directly.
                            if (sourceFile != "") {
                                try {
                                    // The direct fallback repeats the stream set of
                                    // setWallpaperFromAssets, with the same flag handling.
                                    awaitingWallpaperConfirmation = true;
                                    InputStream in = getResources().getAssets().open(sourceFile);
                                    WallpaperManager.getInstance(this).setStream(in);
                                    in.close();
                                    getActivityTitleForAnalytics();
                                } catch (IOException e) {
                                    awaitingWallpaperConfirmation = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (NullPointerException e) {
                            // ignored
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks up the image row whose DATA column equals the absolute path; a hit gives the content
     * URI with its id appended, e.g. id 42 gives ".../images/media/42". Otherwise a row is
     * inserted for an existing file, or null is returned for a missing one.
     */
    private static Uri findOrInsertMediaUri(Context context, File file) {
        String filePath = file.getAbsolutePath();
        ContentResolver resolver = context.getContentResolver();

        Cursor c = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { BaseColumns._ID }, MediaStore.Images.ImageColumns.DATA + "=? ",
                new String[] { filePath }, null);
        if (c != null && c.moveToFirst()) {
            int id = c.getInt(c.getColumnIndex(BaseColumns._ID));
            c.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    String.valueOf(id));
        }
        // Closes the cursor on the miss path as well, after the hit path closed it before
        // returning.
        if (c != null) {
            c.close();
        }
        if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.DATA, filePath);
            return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            return null;
        }
    }

    /**
     * With setWallpaper the name becomes "wallpaper" and keeps the extension, so
     * "gallery_2/beach.png" is saved as wallpaper.png, wallpaper1.png and so on. A failed copy is
     * logged, shown and its file removed; the destination URI is still returned.
     */
    private Uri saveImageToGallery(int position, boolean setWallpaper)
    {
       Uri imageDestinationUri = null;
       String imageSourceName = getPhotoAssetPath(position);
       File imageDestinationFile = null;
       if (imageSourceName != "") {
          Uri imageSourceUri = Uri.parse(imageSourceName);
          if (imageSourceUri != null) {
              // The last segment is the bare file name, e.g. "beach.png".
              String imageName = imageSourceUri.getLastPathSegment();
              String imageExtension = imageName.substring(imageName.lastIndexOf("."));
              if (setWallpaper) {
                  if (imageName != null && !"".equals(imageName)) {
                      imageExtension = imageName.substring(imageName.lastIndexOf("."));
                      imageName = "wallpaper";
                  } else {
                      imageName = "wallpaper";
                      imageExtension = ".jpg";
                  }
              } else {
                  // Without setWallpaper the asset's own name and extension are kept unless the
                  // name is empty.
                  if (imageName == null || "".equals(imageName)) {
                      imageName = "image";
                      imageExtension = ".jpg";
                  }
              }

              File imagesFolder;

              // The public Pictures directory API is used where available; older devices build the
              // same path from the storage root.
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                  imagesFolder = new File(
                          Environment.getExternalStoragePublicDirectory(
                                  Environment.DIRECTORY_PICTURES), File.separator + "Anne Marie Lyrics");
                  //Environment.DIRECTORY_PICTURES is obviously new on API 8
              } else {
                  imagesFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
                          + File.separator + "Anne Marie Lyrics");
              }

              if (!imagesFolder.exists()) {
                  imagesFolder.mkdirs();
              }

              String imagePath = imagesFolder.getAbsolutePath();
              String destinationUri = imagePath != null ? uniqueFilePath(imagePath, imageName, imageExtension) : null;
              imageDestinationUri = destinationUri != null ? Uri.parse(destinationUri) : null;
              imageDestinationFile =
                      imageDestinationUri != null ? new File(imageDestinationUri.getPath()) : null;
              if (imageDestinationFile != null) {
                  try {
                      //From assets
                      AssetFileDescriptor assetDescriptor = getResources().getAssets().openFd(imageSourceName);
                      // Copying from the asset descriptor needs the asset stored uncompressed,
                      // since openFd throws for compressed entries.
                      copyStream(assetDescriptor, imageDestinationFile);
                      final Intent intent = new Intent(
                              Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageDestinationUri);

                      // The scan broadcast adds the new file to the media database so gallery apps
                      // show it.
                      sendBroadcast(intent);
                  } catch (IOException e) {
                      e.printStackTrace();
                      imageDestinationFile.delete();
                      Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                  }
              }
          }
       }
        return imageDestinationUri;
    }

    private static String uniqueFilePath(String directory, String name, String ext) {
        int i = 0;
        String file = name + ext;
        File f = new File(directory, file);
        while (f.exists()) {
            ++i;
            file = name + i + ext;
            f = new File(directory, file);
        }
        return ("file://" + directory + File.separator + file);
    }

    /**
     * Buffered 8 KB copy; a read, write or close failure is printed and rethrown so the caller can
     * delete the partial file.
     */
    private static void copyStream(AssetFileDescriptor in, File destFile) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            byte[] buf = new byte[8192];
            is = new BufferedInputStream(in.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(destFile));

            int n;
            while ((n = is.read(buf)) != -1) {
                os.write(buf, 0, n);
            }
        } catch (java.io.IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Both streams are closed whether the copy succeeded or not; closing the output
            // flushes its buffer.
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (java.io.IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * ACTION_WALLPAPER_CHANGED fires for every wallpaper change, so the flag limits the toast to
     * changes this activity started directly.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (awaitingWallpaperConfirmation) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                awaitingWallpaperConfirmation = false;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            // Stored under "CaptionState", the key that onCreate and onRestoreInstanceState read
            // back.
            savedInstanceState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Sets the flag again before the superclass restores state, matching the default of
            // true used in onCreate.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
