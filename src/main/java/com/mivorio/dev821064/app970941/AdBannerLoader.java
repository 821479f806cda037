/*
 * Builds an ad network banner for a placement, passes the placement as its enum constant name, and
 * makes the banner the layout's only child.
 */
package com.mivorio.dev821064.app970941;

import android.app.Activity;
import android.widget.LinearLayout;

import com.mivorio.dev821064.app970941.ads.AdPosition;

import adnetwork.AdNetwork;

/**
 * Puts the ad network's banner for a placement into a screen's ad layout.
 */
public final class AdBannerLoader {

    /**
     * The layout shows one banner: a banner loaded before is replaced.
     */
    public static void loadBanner(Activity activity, LinearLayout layout, AdPosition position) {
        // Clearing first keeps the layout at one child when the load repeats once the network is
        // ready.
        layout.removeAllViews();
        layout.addView(AdNetwork.createBanner(activity, position.name()));
    }
}
