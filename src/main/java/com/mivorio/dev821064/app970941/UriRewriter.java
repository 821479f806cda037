/*
 * Only lower-cases a URI's scheme through Uri.normalizeScheme; rewrite delegates straight to
 * normalize, so every code gives the same result.
 */
package com.mivorio.dev821064.app970941;

import android.net.Uri;

/**
 * Puts link URIs in the form that other apps match before they are handed on.
 */
public final class UriRewriter {

    /**
     * The code that callers pass has no meaning known here, so it is not used.
     */
    public static Uri rewrite(Uri uri, int code) {
        return normalize(uri);
    }

    /**
     * The scheme in lower case, as intent filters match it: "MAILTO:a@b.c" becomes "mailto:a@b.c".
     */
    public static Uri normalize(Uri uri) {
        return uri.normalizeScheme();
    }
}
