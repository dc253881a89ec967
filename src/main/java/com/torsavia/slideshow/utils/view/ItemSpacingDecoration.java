/*
 * Spaces RecyclerView items so the outer ends get edgeSpacing and neighbours sit itemSpacing
 * apart, with each side of an inner gap giving half.
 */
package com.torsavia.slideshow.utils.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    private int edgeSpacing;
    private int itemSpacing;

    public ItemSpacingDecoration(Context context, int edgeSpacing, int itemSpacing) {
        this.edgeSpacing = edgeSpacing;
        this.itemSpacing = itemSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int position = parent.getChildAdapterPosition(view);
        // Halves round down: itemSpacing 10 gives 5 per side, while 9 gives 4, making the gap 8; a
        // view with no adapter position gets the inner half.
        outRect.left = (position == 0) ? edgeSpacing : itemSpacing / 2;
        // A single item is both first and last, so it gets edgeSpacing on both sides.
        outRect.right = (parent.getAdapter() != null && position == parent.getAdapter().getItemCount() - 1) ? edgeSpacing : itemSpacing / 2;
    }
}
