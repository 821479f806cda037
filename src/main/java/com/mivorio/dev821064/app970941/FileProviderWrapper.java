/*
 * Delegates to FileProvider to turn a file under one of its configured roots into a content URI
 * for the authority; a file outside every root makes it throw IllegalArgumentException.
 */
package com.mivorio.dev821064.app970941;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Content URIs for the app's own files, through the provider declared in the manifest.
 */
public final class FileProviderWrapper {

    public static Uri getUriForFile(Context context, String authority, File file) {
        return FileProvider.getUriForFile(context, authority, file);
    }
}
