/*
 * Wraps ViewPager with two switches: one keeps the pager from taking touch gestures, and the other
 * decides whether setCurrentItem animates.
 */
package com.jalralin.instashot.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be turned off, and whose page changes can skip the slide.
 */
public class NoScrollViewPager extends ViewPager {
    private boolean enableScroll = true;
    private boolean enableSmoothScroll = true;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableScroll(boolean enableScroll) {
        this.enableScroll = enableScroll;
    }

    public void setEnableSmoothScroll(boolean enableSmoothScroll) {
        this.enableSmoothScroll = enableSmoothScroll;
    }

    @Override
    public void setCurrentItem(int item) {
        // Every one-argument call goes through the flag, so all page switches made this way share
        // one animation choice; the two-argument form is left as ViewPager has it.
        super.setCurrentItem(item, enableSmoothScroll);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With scrolling off the pager neither intercepts nor handles touches, so its pages still
        // get their own clicks while swipes do nothing.
        return enableScroll && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return enableScroll && super.onTouchEvent(ev);
    }
}
