/*
 * Gives the start, size and available space of child views along one axis of a layout manager, so
 * centering math works the same horizontally or vertically. The two factory methods return
 * anonymous subclasses that read left/right or top/bottom values, and the private constructor
 * makes these factories the only way to create one. The layout manager is fixed at creation, and
 * CellSnapHelper compares it to decide when to rebuild.
 */
package app.timeline.cell;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class OrientationHelper {
    protected final RecyclerView.LayoutManager layoutManager;
    final Rect tmpRect;
    private int cachedValue;


    private OrientationHelper(RecyclerView.LayoutManager layoutManager) {
        this.cachedValue = Integer.MIN_VALUE;
        this.tmpRect = new Rect();
        this.layoutManager = layoutManager;
    }

    public static OrientationHelper createHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        return new OrientationHelper(layoutManager) {
            @Override
            public int getDecoratedStart(View child) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Subtracting the left margin makes the start include the margin, which matches
                // the measurement below.
                return this.layoutManager.getDecoratedLeft(child) - params.leftMargin;
            }

            @Override
            public int getDecoratedMeasurement(View child) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // A child 200 wide with margins 8 and 8 measures 216.
                return this.layoutManager.getDecoratedMeasuredWidth(child) + params.leftMargin + params.rightMargin;
            }

            @Override
            public int getTotalSpace() {
                // Includes padding, unlike getTotalSpaceMinusPadding.
                return this.layoutManager.getWidth();
            }

            @Override
            public int getStartPadding() {
                return this.layoutManager.getPaddingLeft();
            }

            @Override
            public int getTotalSpaceMinusPadding() {
                // Width 1080 with padding 40 on each side leaves 1000.
                return this.layoutManager.getWidth() - this.layoutManager.getPaddingLeft() - this.layoutManager.getPaddingRight();
            }
        };
    }

    public static OrientationHelper createVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        // Mirrors the horizontal helper, using top and bottom edges, margins, height and padding.
        return new OrientationHelper(layoutManager) {
            @Override
            public int getDecoratedStart(View child) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                return this.layoutManager.getDecoratedTop(child) - params.topMargin;
            }

            @Override
            public int getDecoratedMeasurement(View child) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                return this.layoutManager.getDecoratedMeasuredHeight(child) + params.topMargin + params.bottomMargin;
            }

            @Override
            public int getTotalSpace() {
                return this.layoutManager.getHeight();
            }

            @Override
            public int getStartPadding() {
                return this.layoutManager.getPaddingTop();
            }

            @Override
            public int getTotalSpaceMinusPadding() {
                return this.layoutManager.getHeight() - this.layoutManager.getPaddingTop() - this.layoutManager.getPaddingBottom();
            }
        };
    }

    /**
     * Start edge of the child including its leading margin, in the layout manager's coordinates.
     */
    public abstract int getDecoratedStart(View view);

    public abstract int getDecoratedMeasurement(View view);

    public abstract int getTotalSpace();

    public abstract int getStartPadding();

    public abstract int getTotalSpaceMinusPadding();
}
