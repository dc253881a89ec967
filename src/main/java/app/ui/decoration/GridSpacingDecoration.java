/*
 * Adds spacing to grid cells, finding each cell's column as its adapter position modulo spanCount.
 * It runs in one of two modes: with outer edges, or with gaps only between cells. Right-to-left
 * layout is read once from the current locale at construction, and only the gaps-only mode mirrors
 * sides.
 */
package app.ui.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.util2.AppUtils;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private boolean includeEdge;
    /**
     * Set only by the five-argument constructor; false otherwise.
     */
    private boolean skipTop;
    private final boolean rtl;

    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge, Context context) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        rtl = TextUtils.getLayoutDirectionFromLocale(AppUtils.getCurrentLocale(context)) == View.LAYOUT_DIRECTION_RTL;
    }

    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge, boolean skipTop, Context context) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.skipTop = skipTop;
        rtl = TextUtils.getLayoutDirectionFromLocale(AppUtils.getCurrentLocale(context)) == View.LAYOUT_DIRECTION_RTL;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        if (includeEdge) {
            // Example with spanCount 3 and spacing 12: columns get left/right of 12/4, 8/8 and
            // 4/12, so every inner gap sums to 12 and both outer edges get 12.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            // The first row gets top spacing unless skipTop is set, and every row gets bottom
            // spacing.
            if (position < spanCount && !skipTop) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            // Example with spanCount 3 and spacing 12: columns get left/right of 0/8, 4/4 and 8/0.
            // In right-to-left layout the sides swap, so the outer edges stay at 0.
            if (rtl) {
                outRect.right = column * spacing / spanCount;
                outRect.left = spacing - (column + 1) * spacing / spanCount;
            } else {
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
            }
            // Rows after the first get top spacing only, so no cell has a bottom margin in this
            // mode.
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
