/*
 * Pads a horizontal RecyclerView list: the first item gets a wide left edge, the last item a wide
 * right edge, and each gap between neighbours is split in half between the two items.
 */
package decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.util.DimensionUtils;

public class EdgeSpaceDecoration extends RecyclerView.ItemDecoration {

    private int edgeSpacing;

    private int itemSpacing;

    public EdgeSpaceDecoration(Context context) {
        edgeSpacing = DimensionUtils.dpToPx(context, 16.0F);
        itemSpacing = DimensionUtils.dpToPx(context, 12.0F);
    }

    @Override
    public void getItemOffsets(
            Rect outRect,
            View view,
            RecyclerView parent,
            RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        // With 12 dp spacing, each inner item gets 6 dp per side, so two neighbours add up to one
        // 12 dp gap; position 0 gets the 16 dp edge instead.
        outRect.left = position == 0 ? edgeSpacing : itemSpacing / 2;
        outRect.right = (parent.getAdapter() != null && position == parent.getAdapter().getItemCount() - 1) ?
                edgeSpacing : itemSpacing / 2;
    }
}
