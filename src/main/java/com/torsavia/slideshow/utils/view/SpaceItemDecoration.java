/*
 * Sets horizontal gaps around RecyclerView items: the first item's left side and the last item's
 * right side get the edge spacing, and the other sides get half the item spacing, so two
 * neighbours together make one item gap.
 */
package com.torsavia.slideshow.utils.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int edgeSpacing;
    private int itemSpacing;

    public SpaceItemDecoration(Context context, int edgeSpacing, int itemSpacing) {
        this.edgeSpacing = edgeSpacing;
        this.itemSpacing = itemSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        // Integer halving rounds down, so an item spacing of 9 gives 4 per side and an 8-pixel gap
        // between neighbours.
        outRect.left = position == 0 ? edgeSpacing : itemSpacing / 2;
        outRect.right = (parent.getAdapter() != null && position == parent.getAdapter().getItemCount() - 1)
                ? edgeSpacing
                : itemSpacing / 2;
    }
}
