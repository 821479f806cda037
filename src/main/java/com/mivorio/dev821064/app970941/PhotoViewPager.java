/*
 * A ViewPager that also exposes the last caption fade one of its pages started, as recorded by
 * PhotoViewerFragment.setCaptionsVisible.
 */
package com.mivorio.dev821064.app970941;

import android.animation.Animator;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The photo screen's pager.
 */
public class PhotoViewPager extends ViewPager {

    /**
     * The caption animation that a page started, until another page is selected.
     */
    public Animator pendingAnimation;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
