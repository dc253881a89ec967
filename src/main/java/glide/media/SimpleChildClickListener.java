/*
 * Narrows ChildClickTouchListener to plain item taps: onItemClick forwards to onChildClicked,
 * while child clicks and both long presses do nothing. A tap on a registered child calls
 * onChildClick instead of onItemClick, so such taps never reach onChildClicked.
 */
package glide.media;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

//Basic click listeners on recycler view item
public abstract class SimpleChildClickListener extends ChildClickTouchListener {

    @Override
    public void onChildClick(RecyclerView.Adapter baseQuickAdapter, View view, int position) {

    }

    public abstract void onChildClicked(RecyclerView.Adapter baseQuickAdapter, View view, int position);

    @Override
    public void onItemClick(RecyclerView.Adapter baseQuickAdapter, View view, int position) {
        onChildClicked(baseQuickAdapter,view,position);
    }

    @Override
    public void onItemLongClick(RecyclerView.Adapter baseQuickAdapter, View view, int position) {

    }

    @Override
    public void onChildLongClick(RecyclerView.Adapter baseQuickAdapter, View view, int position) {

    }
}
