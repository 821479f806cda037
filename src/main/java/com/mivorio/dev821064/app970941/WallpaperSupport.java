/*
 * Holds stateless helpers for the link and photo screens: a fixed wallpaper flag, an sms SENDTO
 * intent, a browsable VIEW intent and the start of this app's screen named by a link host.
 * handleAppLink checks the target with the package manager first, so an unknown host answers false
 * instead of throwing.
 */
package com.mivorio.dev821064.app970941;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * The switch for the wallpaper items, and the intents that take a link to another app or to a
 * screen of this one.
 */
public final class WallpaperSupport {

    /**
     * The photo screen offers its wallpaper items in this build.
     */
    public static boolean isWallpaperDisabled() {
        return false;
    }

    /**
     * An sms or smsto link as a message to its number, for example "sms:555?body=Hi": its body
     * parameter becomes the message text.
     */
    public static Intent createIntent(Uri uri, String scheme) {
        // Splitting the still-encoded part keeps an escaped question mark inside the number, and
        // the limit of 2 leaves later question marks in the query; sms:555?body=Hi%20there gives
        // 555 and body=Hi%20there.
        String[] parts = uri.getEncodedSchemeSpecificPart().split("\\?", 2);
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(scheme, Uri.decode(parts[0]), null));
        if (parts.length > 1) {
            // getQueryParameter decodes the value to "Hi there"; a query without body stores a
            // null extra.
            intent.putExtra("sms_body", new Uri.Builder().encodedQuery(parts[1]).build().getQueryParameter("body"));
        }
        return intent;
    }

    public static void openInBrowser(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE));
    }

    /**
     * Opens the screen of this app that the link's host names, for example
     * "mivorio://Gallery201935_Content?index_position=2". Answers false when it names none.
     */
    public static boolean handleAppLink(Activity activity, Uri uri) {
        ComponentName screen = new ComponentName(activity, activity.getPackageName() + "." + uri.getHost());
        Intent intent = new Intent().setComponent(screen);
        String index = uri.getQueryParameter("index_position");
        try {
            activity.getPackageManager().getActivityInfo(screen, 0);
            if (index != null) {
                intent.putExtra("index_position", Integer.parseInt(index));
            }
        } catch (PackageManager.NameNotFoundException | NumberFormatException e) {
            // A missing activity and a non-numeric index_position both count as naming no screen,
            // and nothing is started.
            return false;
        }
        activity.startActivity(intent);
        return true;
    }
}
