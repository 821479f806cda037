/*
 * Stand-in for the ad network's SDK, which is not rebuilt here. It is ready as soon as the main
 * thread is free, and its banner is a plain placeholder that shows the placement's name.
 */
package adnetwork;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class AdNetwork {

    /**
     * Runs onReady on the main thread once the network is ready.
     */
    public static void initialize(Context context, Runnable onReady) {
        new Handler(Looper.getMainLooper()).post(onReady);
    }

    public static View createBanner(Context context, String placement) {
        TextView banner = new TextView(context);
        banner.setText("Ad: " + placement);
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(Color.DKGRAY);
        banner.setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
        return banner;
    }
}
