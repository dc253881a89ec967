/*
 * Adds horizontal margins to RecyclerView items: 16dp on the outer side of the first and last
 * items, and a 12dp gap split evenly between neighbours.
 */
package app.ui.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.util.DisplayUtils;

public class EdgeSpacingDecoration extends RecyclerView.ItemDecoration {

    private int edgeSpacing;
    private int innerSpacing;

    public EdgeSpacingDecoration(Context context) {
        edgeSpacing = DisplayUtils.dpToPx(context, 16F);
        innerSpacing = DisplayUtils.dpToPx(context, 12F);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        // Each inner side gets half the gap, so two neighbours sum to 12dp. A single item gets
        // 16dp on both sides. With no adapter, the right side is always the half gap.
        outRect.left = position == 0 ? edgeSpacing : innerSpacing / 2;
        if (parent.getAdapter() != null) {
            outRect.right = position == parent.getAdapter().getItemCount() - 1 ? edgeSpacing : innerSpacing / 2;
        } else {
            outRect.right = innerSpacing / 2;
        }
    }
}
