/*
 * Gives one axis of a RecyclerView layout manager a common set of measurements, so centre-finding
 * code works the same for horizontal and vertical lists. The private constructor means instances
 * come only from createHorizontal and createVertical. These read width with left/right padding and
 * margins, or height with the top/bottom counterparts.
 */
package app.timeline2;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ScrollHelper {
    final Rect tempRect = new Rect();
    private int cachedPosition = Integer.MIN_VALUE;
    /**
     * Read by CenterSnapHelper to tell whether a cached helper still matches the current manager.
     */
    protected final RecyclerView.LayoutManager layoutManager;

    private ScrollHelper(RecyclerView.LayoutManager manager) {
        this.layoutManager = manager;
    }

    public static ScrollHelper createHorizontal(RecyclerView.LayoutManager manager) {
        return new ScrollHelper(manager) {
            @Override
            public int getDecoratedSize(View view) {
                // Size includes both margins and start subtracts the leading margin, so start plus
                // size is the far edge with margin: left 120, margins 8 and 8, and width 100 give
                // start 112 and size 116. The cast throws ClassCastException if the child's params
                // are not RecyclerView.LayoutParams.
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                return layoutManager.getDecoratedMeasuredWidth(view) + params.leftMargin + params.rightMargin;
            }

            @Override
            public int getDecoratedStart(View view) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                return layoutManager.getDecoratedLeft(view) - params.leftMargin;
            }

            @Override
            public int getTotalSpace() {
                return layoutManager.getWidth();
            }

            @Override
            public int getStartPadding() {
                return layoutManager.getPaddingLeft();
            }

            @Override
            public int getInnerSpace() {
                // Space between the paddings: width 1000 with padding 100 and 300 leaves 600.
                return layoutManager.getWidth() - layoutManager.getPaddingLeft() - layoutManager.getPaddingRight();
            }
        };
    }

    public static ScrollHelper createVertical(RecyclerView.LayoutManager manager) {
        return new ScrollHelper(manager) {
            @Override
            public int getDecoratedSize(View view) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                return layoutManager.getDecoratedMeasuredHeight(view) + params.topMargin + params.bottomMargin;
            }

            @Override
            public int getDecoratedStart(View view) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                return layoutManager.getDecoratedTop(view) - params.topMargin;
            }

            @Override
            public int getTotalSpace() {
                return layoutManager.getHeight();
            }

            @Override
            public int getStartPadding() {
                return layoutManager.getPaddingTop();
            }

            @Override
            public int getInnerSpace() {
                return layoutManager.getHeight() - layoutManager.getPaddingTop() - layoutManager.getPaddingBottom();
            }
        };
    }

    public abstract int getDecoratedSize(View child);

    public abstract int getDecoratedStart(View child);

    public abstract int getTotalSpace();

    public abstract int getStartPadding();

    public abstract int getInnerSpace();
}
