/*
 * Configures ItemTouchHelper for long-press drag reordering in a RecyclerView, with swiping turned
 * off. Moves are allowed only between items of the same view type. They are reported to a
 * ReorderListener as adapter positions, along with every drag state change. Holders that implement
 * ReorderableHolder are told when they are picked up and when they are released.
 * setSelectedPosition can lock one position against dragging.
 */
package app.ui3;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class ReorderTouchCallback extends ItemTouchHelper.Callback {
    private ReorderListener listener;
    /**
     * Alpha restored on each view once its drag ends.
     */
    private float idleAlpha = 1f;
    /**
     * -1 locks nothing; only values above 0 take effect in getMovementFlags.
     */
    private int selectedPosition=-1;


    public static interface ReorderableHolder {
        void onItemSelected();
        void onItemClear();
    }

    public static interface ReorderListener {
        void onDragStateChanged(int newState);
        void onItemMoved(int fromPosition, int toPosition);
        void onItemStateChanged(RecyclerView.ViewHolder viewHolder, int actionState);
    }

    public ReorderTouchCallback(ReorderListener listener)
    {
        this.listener = listener;
    }

    public void setSelectedPosition(int position)
    {
        selectedPosition = position;
    }

    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(canvas,recyclerView,viewHolder,dX,dY,actionState,isCurrentlyActive);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // actionState 0 is ItemTouchHelper's idle state, in which the holder may be null, so only
        // drag or swipe states reach onItemSelected.
        if (actionState != 0 && viewHolder instanceof ReorderableHolder) {
            ReorderableHolder holder = (ReorderableHolder) viewHolder;
            holder.onItemSelected();
        }
        if (listener != null) {
            listener.onDragStateChanged(actionState);
            listener.onItemStateChanged(viewHolder, actionState);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Alpha is reset after the superclass clears the view, so any alpha change on the dragged
        // item does not persist.
        viewHolder.itemView.setAlpha(idleAlpha);
        if (viewHolder instanceof ReorderableHolder) {
            ReorderableHolder holder = (ReorderableHolder) viewHolder;
            holder.onItemClear();
        }
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }


    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // the item at the selected position cannot be dragged
        if (selectedPosition > 0) {
            if (viewHolder.getAdapterPosition() == selectedPosition) {
				return 0;
            }
        }

        // Grid layouts and all other layouts both allow dragging in all four directions and no
        // swiping.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager
            || recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
			// grid layout
			int dragFlags;
			int swipeFlags;

			dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
			swipeFlags = 0;

            return makeMovementFlags(dragFlags, swipeFlags);
        }

        final int dragFlags;
        final int swipeFlags;

        {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            swipeFlags = 0;
        }

        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // don't allow items of different types to swap
        if (viewHolder.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        if (listener != null) {
            listener.onItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

}
