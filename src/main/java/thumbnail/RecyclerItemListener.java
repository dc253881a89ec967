package thumbnail;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter that ignores attach, detach and recycle events and forwards only bind events to
 * onItemBindImpl.
 */
public abstract class RecyclerItemListener extends WallLogTag {

    @Override
    public void onItemAttached(RecyclerView.g_2 viewHolder, View view, int position) {
        //Do nothing.
    }

    @Override
    public void onItemDetached(RecyclerView.g_2 viewHolder, View view, int position) {
        //Do nothing.
    }

    @Override
    public void onItemBound(RecyclerView.g_2 viewHolder, View view, int position) {
        onItemBindImpl(viewHolder, view, position);
    }

    @Override
    public void onItemRecycled(RecyclerView.g_2 viewHolder, View view, int position) {
        //Do nothing.
    }

    /**
     * Called for every bind, including rebinds of a reused view holder.
     */
    public abstract void onItemBindImpl(RecyclerView.g_2 viewHolder, View view, int position);

}
