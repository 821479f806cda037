/*
 * Reports whether external storage is mounted for writing, and shows the long toast the user gets
 * when a photo could not be saved.
 */
package com.mivorio.dev821064.app970941;

import android.app.Activity;
import android.os.Environment;
import android.widget.Toast;

/**
 * The state of the external storage where photos are saved.
 */
public final class StorageHelper {

    public static boolean isExternalStorageWritable() {
        // Only MEDIA_MOUNTED counts; read-only, unmounted or removed storage answers false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * A photo could not have been saved when the storage is not writable.
     */
    public static boolean shouldShowStorageWarning() {
        return !isExternalStorageWritable();
    }

    public static void showStorageWarning(Activity activity) {
        Toast.makeText(activity, R.string.storage_not_writable, Toast.LENGTH_LONG).show();
    }
}
