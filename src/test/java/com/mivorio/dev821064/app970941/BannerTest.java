/*
 * Checks on both screens that the content ad layout has exactly one banner after creation, and
 * again exactly one, as a new view, once the ad network's ready callback runs.
 */
package com.mivorio.dev821064.app970941;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    @Test
    public void eachScreenShowsOneBannerAfterCreateAndDelayedLoad() {
        for (Class<? extends MivorioActivity> screen : java.util.Arrays.asList(Html142878.class, Gallery201935_Content.class)) {
            // Pausing the main looper holds posted work back, so the ready callback cannot run
            // inside create and the first banner is checked on its own.
            shadowOf(Looper.getMainLooper()).pause();
            MivorioActivity activity = Robolectric.buildActivity(screen).create().get();
            LinearLayout ads = activity.findViewById(R.id.contentAdLayout);
            assertEquals(1, ads.getChildCount());
            View banner = ads.getChildAt(0);
            assertEquals("Ad: CONTENT", ((TextView) banner).getText().toString());

            // The ad network's readiness calls onDelayedAdLoad, which loads the banner again.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, ads.getChildCount());
            // A different view proves the banner was rebuilt, and the count proves the old one was
            // removed.
            assertNotSame(banner, ads.getChildAt(0));
        }
    }
}
