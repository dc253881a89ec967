/*
 * LinearLayoutManager whose smooth scrolls run at a density-tied speed. It also has a static
 * helper that scrolls to one item beyond a position, on the side away from the middle of the
 * visible range.
 */
package com.jalralin.baseutils.widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager whose smooth scrolling speed depends on screen density.
 */
public class SmoothScrollerLinearLayoutManager extends LinearLayoutManager {
    public SmoothScrollerLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public SmoothScrollerLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Falls back to a plain jump to position when nothing is visible, or when anything throws, for
     * example a null layout manager or one that is not a LinearLayoutManager.
     */
    public static void scrollToNearbyPosition(RecyclerView mRecyclerView, int position, boolean isSmooth) {
        if (mRecyclerView == null) return;
        try {
            LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            if (firstVisibleItemPosition < 0 || lastVisibleItemPosition < 0) {
                mRecyclerView.scrollToPosition(position);
            } else {
                // Picks one item before the position if it lies above the visible middle,
                // otherwise one after. With items 10..20 visible (middle 15), position 12 targets
                // 11 and position 18 targets 19.
                int start = (position < (firstVisibleItemPosition + lastVisibleItemPosition) / 2) ? -1 : 1;
                int count = layoutManager.getItemCount();
                int target = position + start;
                // Clamps into 0..count-1, so the ends are not overstepped; position 0 with -1
                // stays 0.
                target = Math.max(target, 0);
                target = Math.min(target, count - 1);
                if (isSmooth) {
                    mRecyclerView.smoothScrollToPosition(target);
                } else {
                    mRecyclerView.scrollToPosition(target);
                }
            }
        } catch (Exception e) {
            mRecyclerView.scrollToPosition(position);
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                       int position) {
        final DensityScroller scroller = new DensityScroller(recyclerView.getContext());
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    class DensityScroller extends LinearSmoothScroller {

        /**
         * Constructor.
         *
         * @param context Containing context.
         */
        DensityScroller(Context context) {
            super(context);
        }

        /**
         * One millisecond per density-independent pixel: density 2 gives 0.5 ms per pixel.
         */
        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            /**
             * 控制速度
             */
            return 1f / displayMetrics.density;
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            // Delegates to the outer manager, so direction follows its orientation and reverse
            // layout.
            return SmoothScrollerLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }
    }
}
