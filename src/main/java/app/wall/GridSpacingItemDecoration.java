/*
 * Adds 3dp gaps between grid columns and below each row of a RecyclerView, splitting each column
 * gap between the two neighbours so every column loses the same width.
 */
package app.wall;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.util.DimensionUtils;

// 网格间距：列间 3dp，行底 3dp
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private final int spacing;
    private final int offset;

    public GridSpacingItemDecoration(Context context, int spanCount) {
        this.spanCount = spanCount;
        this.spacing = DimensionUtils.dpToPx(context, 3f);
        // offset is the total horizontal inset for each item; for example, spanCount 3 and spacing
        // 9px give (2*9)/3 = 6.
        this.offset = ((spanCount - 1) * spacing) / spanCount;
    }

    public boolean isLayoutRtl(View view) {
        int dir = view.getLayoutDirection();
        return dir == 0;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int rawLeft = 0;
        int rawRight = 0;

        int position = parent.getChildAdapterPosition(view);
        if (isLayoutRtl(parent)) {
            // With spacing 9 and offset 6, columns 0, 1 and 2 get left 0, 3, 6 and right 6, 3, 0,
            // so each gap between columns adds up to 9.
            rawLeft = (spacing - offset) * (position % spanCount);
            rawRight = offset - rawLeft;
        } else {
            rawRight = (spacing - offset) * (position % spanCount);
            rawLeft = offset - rawRight;
        }


        outRect.set(rawLeft, 0, rawRight, spacing);
    }
}
