/*
 * Adapter over WallLogTag's item callbacks that ignores attach, detach and recycle events and
 * forwards only bind events, so a subclass implements just onItemBindImpl.
 */
package thumbnail;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerItemListener extends WallLogTag {

    @Override
    public void onItemAttached(RecyclerView.ViewHolder viewHolder, View view, int position) {
        //Do nothing.
    }

    @Override
    public void onItemDetached(RecyclerView.ViewHolder viewHolder, View view, int position) {
        //Do nothing.
    }

    @Override
    public void onItemBound(RecyclerView.ViewHolder viewHolder, View view, int position) {
        onItemBindImpl(viewHolder, view, position);
    }

    @Override
    public void onItemRecycled(RecyclerView.ViewHolder viewHolder, View view, int position) {
        //Do nothing.
    }

    /**
     * Called on each bind with the same holder, view and position that onItemBound received.
     */
    public abstract void onItemBindImpl(RecyclerView.ViewHolder viewHolder, View view, int position);

}
