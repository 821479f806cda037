/*
 * Gives every screen the same creation sequence: subclasses answer the abstract questions, and
 * onCreate applies the detail overlay when asked, inflates the content, installs the toolbar and
 * then starts ad network initialization. When initialization finishes, its callback runs
 * onDelayedAdLoad unless the screen is finishing. Up uses the first listed parent class other than
 * the running one, restarts it with CLEAR_TOP and finishes this screen.
 */
package com.mivorio.dev821064.app970941;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import adnetwork.AdNetwork;

/**
 * Base of the app's screens: the content view, the toolbar as action bar, the detail theme
 * overrides, Up to the parent screen and the banner load once the ad network is ready.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    /**
     * Tells whether the app's theme, named by the app_theme string, is the one named.
     */
    public static class ThemeHelper {
        public boolean usesTheme(Context context, String theme) {
            // equals is called on the argument, so a null theme throws rather than answering
            // false.
            return theme.equals(context.getString(R.string.app_theme));
        }
    }

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isDetailActivity();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract boolean isParentReachable();

    public abstract String[] getParentClassNamesArray();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract void setContentView();

    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isDetailActivity()) {
            // The overlay must be applied before super.onCreate and setContentView so that views
            // inflate with it; passing true lets its attributes replace the base theme's.
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();

        if (isToolbarEnabled()) {
            setSupportActionBar(findViewById(R.id.toolbar));
            // The Up arrow shows only when a parent is found, which matches what
            // onOptionsItemSelected accepts.
            getSupportActionBar().setDisplayHomeAsUpEnabled(getParentClassName() != null);
        }

        AdNetwork.initialize(this, new Runnable() {
            @Override
            public void run() {
                // The callback can arrive after the user has left, and a finishing screen loads no
                // banner.
                if (!isFinishing()) {
                    onDelayedAdLoad();
                }
            }
        });
    }

    protected void setToolbarTitle(int resId) {
        setTitle(resId);
    }

    /**
     * Called once the ad network is ready; screens load their banner again here.
     */
    public void onDelayedAdLoad() {
    }

    /**
     * The first parent screen named that is not this one, or null when Up is not offered.
     */
    private String getParentClassName() {
        if (isParentReachable()) {
            // Entries naming this class are skipped, so an array holding only its own name yields
            // null.
            for (String name : getParentClassNamesArray()) {
                if (!name.equals(getClass().getName())) {
                    return name;
                }
            }
        }
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String parent = getParentClassName();
        if (item.getItemId() == android.R.id.home && parent != null) {
            // CLEAR_TOP reuses a running parent and drops the screens above it instead of stacking
            // a copy.
            startActivity(new Intent().setClassName(this, parent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
