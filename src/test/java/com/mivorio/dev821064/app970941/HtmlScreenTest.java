/*
 * Drives Html142878 under Robolectric and, instead of loading real pages, calls its web view's
 * client, chrome client and download listener, its menu and the back key directly. The shadows
 * record what the screen asks of the web view and which intents, toasts and dialogs it produces.
 * Each test reads those records back: the last loaded URL, the next started activity, or the
 * latest toast or dialog. start keeps the controller in a field, so a test can later save state,
 * pause or destroy that same instance.
 */
package com.mivorio.dev821064.app970941;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HtmlScreenTest {

    private static final String HOME = "file:///android_asset/Html142878/index.html";

    private ActivityController<Html142878> controller;

    private Html142878 start(Intent intent) {
        // setup runs create, start, postCreate, resume and visible, leaving the screen resumed as
        // after a real launch.
        controller = Robolectric.buildActivity(Html142878.class, intent).setup();
        return controller.get();
    }

    private Html142878 start() {
        return start(new Intent(RuntimeEnvironment.getApplication(), Html142878.class));
    }

    private static WebView webView(Html142878 activity) {
        return activity.findViewById(R.id.webView1);
    }

    private static WebViewClient client(Html142878 activity) {
        return shadowOf(webView(activity)).getWebViewClient();
    }

    private static boolean tap(Html142878 activity, String url) {
        // true means the screen handled the link itself; false leaves the web view to load it.
        return client(activity).shouldOverrideUrlLoading(webView(activity), url);
    }

    private static void pressBack(Html142878 activity) {
        // Both events are sent as a real press sends them, and idle then runs whatever the press
        // posted to the main thread.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The README's start command: the launcher named by the manifest, created as Android would. */
    @Test
    public void launcherStartsHtmlScreenOnBundledPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The launcher is looked up through the manifest's MAIN and LAUNCHER filter, so the test
        // does not depend on naming the class.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        // The start intent keeps the launcher's action and category, as the system would deliver
        // it.
        MivorioActivity activity = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(MivorioActivity.class),
                new Intent(main).setClassName(app, launcher.activityInfo.name)).setup().get();

        assertTrue(activity instanceof Html142878);
        assertEquals(HOME, shadowOf(webView((Html142878) activity)).getLastLoadedUrl());
        assertEquals("Home", activity.getSupportActionBar().getTitle());
        System.out.println("Started " + activity.getLocalClassName() + " showing " + webView((Html142878) activity).getUrl());
    }

    @Test
    public void navigationPageOpensOnlyPagesInsideTheFolder() {
        // Paths in this extra are resolved inside the screen's bundled folder.
        String extra = "com.mivorio.dev821064.app970941.NAVIGATION_PAGE";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Html142878.class);
        assertEquals("file:///android_asset/Html142878/more/page.html",
                shadowOf(webView(start(intent.putExtra(extra, "/more/page.html")))).getLastLoadedUrl());
        // The path climbs out into a sibling folder whose name starts with the same text, so a
        // plain prefix check on the resolved path would accept it; the screen must fall back to
        // the home page.
        assertEquals(HOME, shadowOf(webView(start(intent.putExtra(extra, "/../Html142878_x/page.html")))).getLastLoadedUrl());
    }

    @Test
    public void refreshReloadsCurrentPageAndSpinsWhileLoading() {
        Html142878 activity = start();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The refresh item's expanded action view is the loading spinner checked below.
        android.view.MenuItem refresh = toolbar.getMenu().findItem(R.id.refresh);
        String page = "file:///android_asset/Html142878/more.html";

        client(activity).onPageStarted(webView(activity), page, null);
        assertTrue(refresh.isActionViewExpanded());
        client(activity).onPageFinished(webView(activity), page);
        assertFalse(refresh.isActionViewExpanded());

        // The client never sees this load start, so refresh must reload the page it last saw start
        // rather than this URL.
        webView(activity).loadUrl(HOME);
        shadowOf(activity).clickMenuItem(R.id.refresh);
        assertEquals(page, shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void webViewStateSurvivesRecreation() {
        Html142878 activity = start();
        shadowOf(webView(activity)).pushEntryToHistory(HOME);
        shadowOf(webView(activity)).pushEntryToHistory("file:///android_asset/Html142878/more.html");

        Bundle state = new Bundle();
        // The first instance is destroyed before the second is built, so only the bundle carries
        // the history across.
        controller.saveInstanceState(state).pause().stop().destroy();
        // setup with a bundle hands it to onCreate and onRestoreInstanceState, as the system does
        // when it recreates a screen.
        Html142878 recreated = Robolectric.buildActivity(Html142878.class).setup(state).get();

        assertEquals("file:///android_asset/Html142878/more.html", webView(recreated).getUrl());
        assertTrue(webView(recreated).canGoBack());
    }

    @Test
    public void linksStartTheirIntentsOrToastWithNoApp() {
        Html142878 activity = start();
        // Each row holds the link, the expected action and data of the started intent, and the
        // toast shown when no app can take the link.
        String[][] links = {
                { "tel://555 0100", Intent.ACTION_DIAL, "tel:555%200100", "No dialer is available." },
                { "sms:555?body=Hi%20there", Intent.ACTION_SENDTO, "sms:555", "No app found to open this link." },
                { "smsto:555", Intent.ACTION_SENDTO, "smsto:555", "No app found to open this link." },
                { "mailto:a@b.c", Intent.ACTION_VIEW, "mailto:a@b.c", "No email app is set up." },
                { "geo:1,2", Intent.ACTION_VIEW, "geo:1,2", "No app found to show this place." },
                { "market://details?id=x", Intent.ACTION_VIEW, "market://details?id=x", "No app store found to open this link." },
                { "vnd.youtube:abc", Intent.ACTION_VIEW, "vnd.youtube:abc", "No app found to open this link." } };
        for (String[] link : links) {
            // A link the screen consumes answers true, so the web view never navigates to it.
            assertTrue(link[0], tap(activity, link[0]));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(link[0], link[1], started.getAction());
            // The dial row expects the slashes dropped and the space escaped, the same result
            // UriHelper.toDialUri gives.
            assertEquals(link[0], link[2], started.getDataString());
        }
        // The sms link is tapped again only to read its body extra, decoded from the escaped
        // space.
        tap(activity, "sms:555?body=Hi%20there");
        assertEquals("Hi there", shadowOf(activity).getNextStartedActivity().getStringExtra("sms_body"));

        // checkActivities makes startActivity throw when nothing resolves the intent, so every
        // link now takes the no-app path and shows its toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (String[] link : links) {
            assertTrue(link[0], tap(activity, link[0]));
            assertEquals(link[0], link[3], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void appLinkOpensPhotoScreenAtItsIndex() {
        Html142878 activity = start();
        // The link's host names the target screen class, and index_position carries the page it
        // should open.
        assertTrue(tap(activity, "mivorio://Gallery201935_Content?index_position=2"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery201935_Content.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("index_position", -1));

        // An unknown host and a non-numeric index both fail; the tap is still consumed, nothing
        // starts and the toast names the link.
        for (String bad : new String[] { "mivorio://Nothing", "mivorio://Gallery201935_Content?index_position=x" }) {
            assertTrue(tap(activity, bad));
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertEquals("Could not open " + bad, ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void blankPageFollowsLastPendingLink() {
        Html142878 activity = start();
        tap(activity, "mailto:a@b.c");
        // The mailto start is drained here so that the next read sees only what the blank page
        // triggers.
        shadowOf(activity).getNextStartedActivity();
        assertTrue(tap(activity, "about:blank"));
        assertEquals("mailto:a@b.c", shadowOf(activity).getNextStartedActivity().getDataString());

        // A web link is left to the web view, yet it still becomes the link that a later blank
        // page loads.
        assertFalse(tap(activity, "https://example.com/"));
        assertTrue(tap(activity, "about:blank"));
        assertEquals("https://example.com/", shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void loadErrorOffersRetryWhileResumed() {
        Html142878 activity = start();
        WebView view = webView(activity);
        String page = "file:///android_asset/Html142878/more.html";
        client(activity).onPageStarted(view, page, null);

        // A failed host lookup makes the screen load a blank page and show a retry dialog.
        client(activity).onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "offline", page);
        assertEquals("about:blank", shadowOf(view).getLastLoadedUrl());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Retry reloads the page whose load had started, not the blank page shown meanwhile.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page, shadowOf(view).getLastLoadedUrl());

        client(activity).onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "offline", page);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        controller.pause();
        // ShadowDialog is cleared so that a null latest dialog proves a paused screen creates
        // none.
        ShadowDialog.reset();
        client(activity).onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "offline", page);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backWalksPageHistory() {
        Html142878 activity = start();
        // Two entries let the first back press go back a page and the second leave the screen.
        shadowOf(webView(activity)).pushEntryToHistory(HOME);
        shadowOf(webView(activity)).pushEntryToHistory("file:///android_asset/Html142878/more.html");

        pressBack(activity);
        assertEquals(HOME, webView(activity).getUrl());
        assertFalse(activity.isFinishing());
        pressBack(activity);
        // With no history left, back falls through to the default handling, which finishes the
        // activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadOpensViewerOrBrowser() {
        Html142878 activity = start();
        String url = "https://example.com/a.pdf";
        // The arguments are URL, user agent, content disposition, MIME type and length; the MIME
        // type is what the viewer intent must carry.
        shadowOf(webView(activity)).getDownloadListener().onDownloadStart(url, "", "", "application/pdf", 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("application/pdf", started.getType());

        // The typed viewer intent now resolves to nothing, while the plain browsable view of the
        // URL is given a handler, so the screen must fall back to it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "browser";
        info.activityInfo.name = "browser.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(browser, info);
        shadowOf(webView(activity)).getDownloadListener().onDownloadStart(url, "", "", "application/pdf", 1);
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(url, started.getDataString());
        // A missing type shows that the second start is the browser fallback, not the viewer
        // intent.
        assertNull(started.getType());
    }

    @Test
    public void chromeClientDeniesLocationAndGrowsQuota() {
        Html142878 activity = start();
        WebChromeClient chrome = shadowOf(webView(activity)).getWebChromeClient();
        final Boolean[] allowed = new Boolean[1];
        chrome.onGeolocationPermissionsShowPrompt("https://example.com", new GeolocationPermissions.Callback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                allowed[0] = allow;
            }
        });
        // FALSE rather than null proves that the callback ran and that it denied the request.
        assertEquals(Boolean.FALSE, allowed[0]);

        final long[] quota = new long[1];
        // With a current quota of 0, an estimated size of 5 and a total of 100, the screen is
        // expected to grant 10.
        chrome.onExceededDatabaseQuota("", "db", 0, 5, 100, new WebStorage.QuotaUpdater() {
            @Override
            public void updateQuota(long newQuota) {
                quota[0] = newQuota;
            }
        });
        assertEquals(10, quota[0]);
    }

    @Test
    public void goneRenderProcessIsHandled() {
        Html142878 activity = start();
        WebView view = webView(activity);
        // true tells the web view the lost renderer was handled, so the app process is not killed;
        // the screen destroys its web view.
        assertTrue(client(activity).onRenderProcessGone(view, null));
        assertTrue(shadowOf(view).wasDestroyCalled());

        // Refresh, back and the remaining lifecycle after the web view is destroyed must run
        // without throwing; reaching the end is the check.
        shadowOf(activity).clickMenuItem(R.id.refresh);
        pressBack(activity);
        controller.pause().stop().destroy();
    }
}
