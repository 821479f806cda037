/*
 * Reads the ad configuration as one integer from the ad_config resource.
 */
package com.mivorio.dev821064.app970941;

import android.content.Context;

/**
 * The app's ad configuration.
 */
public final class AdSettings {

    public static int loadConfig(Context context) {
        return context.getResources().getInteger(R.integer.ad_config);
    }
}
