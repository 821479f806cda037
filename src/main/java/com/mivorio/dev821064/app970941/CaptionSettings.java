/*
 * Resolves the caption text and background colours from a context once and carries them as plain
 * ints, so they can travel in a fragment's argument bundle.
 */
package com.mivorio.dev821064.app970941;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import java.io.Serializable;

/**
 * What the caption views take from the app's resources.
 */
public final class CaptionSettings implements Serializable {

    /**
     * These fields are package-private, so the caption fragment reads the colours directly.
     */
    final int textColor;
    final int backgroundColor;

    private CaptionSettings(int textColor, int backgroundColor) {
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
    }

    public static CaptionSettings from(Context context) {
        return new CaptionSettings(ContextCompat.getColor(context, R.color.caption_text),
                ContextCompat.getColor(context, R.color.caption_background));
    }
}
