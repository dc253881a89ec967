/*
 * LinearLayoutManager that catches exceptions from prefetch, layout and scrolling, so they are
 * logged or printed instead of propagating. It also calls an optional listener after each
 * completed layout.
 */
package com.jalralin.baseutils.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppLog;

import strings.StringDecoder;

public class FixedLinearLayoutManager extends LinearLayoutManager {
    private static final String logTag = StringDecoder.decode("", "");

    /**
     * Optional; while null, layout completion is not reported.
     */
    private FixedLinearLayoutManager.LayoutCompletedListener layoutCompletedListener;

    public FixedLinearLayoutManager(Context context) {
        super(context);
    }

    public FixedLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public FixedLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setLayoutCompletedListener(FixedLinearLayoutManager.LayoutCompletedListener listener) {
        layoutCompletedListener = listener;
    }

    @Override
    public void collectAdjacentPrefetchPositions(int dx, int dy, RecyclerView.State state, RecyclerView.LayoutManager.LayoutPrefetchRegistry layoutPrefetchRegistry) {
        try {
            // A failure here is logged and swallowed, leaving any positions registered before it.
            super.collectAdjacentPrefetchPositions(dx, dy, state, layoutPrefetchRegistry);
        } catch (Exception e) {
            AppLog.error(logTag, StringDecoder.decode("", ""));
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // Only IndexOutOfBoundsException is caught; the layout stays as far as it got, and
            // other exceptions still propagate.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        // The listener runs after the superclass finishes its bookkeeping, once per completed
        // layout pass.
        if (layoutCompletedListener != null) {
            layoutCompletedListener.onLayoutDone();
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // On failure 0 is returned, telling RecyclerView that no distance was scrolled on this
            // step.
            return super.scrollHorizontallyBy(dx, recycler, state);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void scrollToPositionWithOffset(int position, int offset) {
        super.scrollToPositionWithOffset(position, offset);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // As in the horizontal case, a failure reports 0 pixels scrolled.
            return super.scrollVerticallyBy(dy, recycler, state);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public interface LayoutCompletedListener {
        void onLayoutDone();
    }
}
