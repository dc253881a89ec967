/*
 * LinearLayoutManager whose smooth scrolls end with the target item centred in the RecyclerView
 * rather than just brought into view, at a speed set by speedFactor.
 */
package com.jalralin.baseutils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * layoutManager移动时，自动居中移动
 */
public class CenterLayoutManager extends LinearLayoutManager {

    /**
     * Milliseconds per inch of scroll. Divided by densityDpi it gives milliseconds per pixel, so
     * larger values scroll slower: at 400 dpi, 100 gives 0.25 ms per pixel.
     */
    private float speedFactor = 100;

    public CenterLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CenterLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    private class CenterSmoothScroller extends LinearSmoothScroller {

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Gives the offset that moves the child's centre onto the box's centre, and
            // snapPreference is ignored. For example, box 0..1000 and view 100..300 give 500 - 200
            // = 300.
            return boxStart + (boxEnd - boxStart) / 2 - (viewStart + (viewEnd - viewStart) / 2);
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            return speedFactor / displayMetrics.densityDpi;
        }

        CenterSmoothScroller(Context context) {
            super(context);
        }
    }
}
