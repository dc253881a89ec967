/*
 * LinearLayoutManager whose scrolling on each axis can be turned off by a flag checked before the
 * usual orientation test.
 */
package com.jalralin.baseutils.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * A LinearLayoutManager whose scrolling can be switched off.
 */
public class ScrollOnOFFLinearLayoutManager extends LinearLayoutManager {

    /**
     * When false, canScrollVertically reports false whatever the orientation, so RecyclerView does
     * not scroll vertically.
     */
    private boolean verticalScrollEnabled = true;
    /**
     * Starts true; while false, horizontal scrolling is reported as unavailable.
     */
    private boolean horizontalScrollEnabled = true;


    public ScrollOnOFFLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public ScrollOnOFFLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setVerticalScrollEnabled(boolean verticalScrollEnabled) {
        this.verticalScrollEnabled = verticalScrollEnabled;
    }


    @Override
    public boolean canScrollHorizontally() {
        if (!horizontalScrollEnabled) {
            return false;
        }
        // The flags only narrow the result: an enabled flag defers to the orientation check.
        return super.canScrollHorizontally();
    }

    @Override
    public boolean canScrollVertically() {
        if (!verticalScrollEnabled) {
            return false;
        }
        return super.canScrollVertically();
    }
}
