/*
 * Classifies a link by its scheme and turns it into a dial URI or into readable, length-capped
 * text; nothing is kept between calls.
 */
package com.mivorio.dev821064.app970941;

import android.net.Uri;

/**
 * Tests and forms of the links that the HTML screen handles.
 */
public final class UriHelper {

    private static final int MAX_DISPLAY_LENGTH = 50;

    public static boolean isAppLink(Uri uri) {
        // Scheme matching is case-sensitive; UriRewriter.normalize lowers a scheme first where
        // that is needed.
        return "mivorio".equals(uri.getScheme());
    }

    public static boolean isWebUrl(Uri uri) {
        return "http".equals(uri.getScheme()) || "https".equals(uri.getScheme());
    }

    /**
     * The number as a plain tel: URI, so "tel://555 0100" becomes "tel:555%200100".
     */
    public static Uri toDialUri(Uri uri) {
        String number = uri.getSchemeSpecificPart();
        if (number.startsWith("//")) {
            // The hierarchical form puts the number after two slashes, and dropping them leaves
            // only the number.
            number = number.substring(2);
        }
        return Uri.fromParts("tel", number, null);
    }

    /**
     * The link as a reader would write it, with escapes decoded.
     */
    public static String getDisplayUrl(Uri uri) {
        return Uri.decode(uri.toString());
    }

    /**
     * Text longer than 50 characters is cut to 49 and an ellipsis.
     */
    public static String shortenForDisplay(String text) {
        if (text.length() <= MAX_DISPLAY_LENGTH) {
            return text;
        }
        // A 60-character text keeps characters 0 to 48 plus the ellipsis, 50 characters in all.
        return text.substring(0, MAX_DISPLAY_LENGTH - 1) + "\u2026";
    }
}
