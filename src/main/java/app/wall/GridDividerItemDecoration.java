/*
 * Adds 1dp gaps between grid columns and below each row of a RecyclerView, splitting each column
 * gap between the two neighbours so every column loses the same width.
 */
package app.wall;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.util.DimensionUtils;

// 网格分隔线：列间 1dp，行底 1dp
public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private final int spacing;
    private final int offset;

    public GridDividerItemDecoration(Context context, int spanCount) {
        this.spanCount = spanCount;
        this.spacing = DimensionUtils.dpToPx(context, 1f);
        // offset is the total horizontal inset for each item; for example, spanCount 3 and spacing
        // 3px give (2*3)/3 = 2.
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
            // With spacing 3 and offset 2, columns 0, 1 and 2 get left 0, 1, 2 and right 2, 1, 0,
            // so each gap between columns adds up to 3.
            rawLeft = (spacing - offset) * (position % spanCount);
            rawRight = offset - rawLeft;
        } else {
            rawRight = (spacing - offset) * (position % spanCount);
            rawLeft = offset - rawRight;
        }


        outRect.set(rawLeft, 0, rawRight, spacing);
    }
}
