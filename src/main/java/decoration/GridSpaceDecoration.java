/*
 * Spaces a grid of spanCount columns by splitting the spacing between each item's left and right
 * offsets according to its column, so every column keeps the same content width. Edge mode also
 * pads the outer border, while the other mode leaves the outer edges flush and mirrors the split
 * for right-to-left locales.
 */
package decoration;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.util3.AppUtils;

public class GridSpaceDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;

    private int spacing;

    private boolean useGridEdges;

    private final boolean isRtl;

    public GridSpaceDecoration(int spanCount, int spacing, boolean useGridEdges, Context context) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.useGridEdges = useGridEdges;
        isRtl = TextUtils.getLayoutDirectionFromLocale(
                AppUtils.getCurrentLocale(context)) == View.LAYOUT_DIRECTION_RTL;
    }

    @Override
    public void getItemOffsets(Rect outRect,
                               View view,
                               RecyclerView parent,
                               RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        if (useGridEdges) {
            // Edge mode with spanCount 3 and spacing 30 gives left/right offsets of 30/10, 20/20
            // and 10/30, so inner gaps are 30 and each column gives up 40.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            // Only the first row gets a top offset, while every row gets a bottom one, so rows sit
            // one spacing apart with equal top and bottom borders.
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            if (isRtl) {
                // Without edges, spanCount 3 and spacing 30 give 0/20, 10/10 and 20/0 in
                // left-to-right order; RTL swaps the sides so the first column sits flush on the
                // right.
                outRect.right = column * spacing / spanCount;
                outRect.left = spacing - (column + 1) * spacing / spanCount;
            } else {
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
            }
            // Rows after the first get a top offset and the bottom is left untouched, so there is
            // no outer vertical border.
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
