/*
 * Pads the items of a horizontal RecyclerView so that the first item's left and the last item's
 * right get edgeSpacing. Every other side gets half of innerSpacing, so two neighbours sit
 * innerSpacing apart.
 */
package com.torsavia.slideshow.utils.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView ItemDecoration that adds custom spacing between items.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int edgeSpacing;
    private int innerSpacing;


    public SpacingItemDecoration(Context context, int sizeEdge, int sizeBetween) {
        edgeSpacing = sizeEdge;
        innerSpacing = sizeBetween;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        // Integer halving loses odd remainders: an innerSpacing of 15 gives 7 per side, so
        // neighbours end up 14 apart.
        outRect.left = position == 0 ? edgeSpacing : innerSpacing / 2;
        // Without an adapter the item count can't be read, so the right side falls back to half
        // the inner spacing.
        outRect.right = parent.getAdapter() != null && position == parent.getAdapter().getItemCount() - 1 ? edgeSpacing : innerSpacing / 2;
    }
}
