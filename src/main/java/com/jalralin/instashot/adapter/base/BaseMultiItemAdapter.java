/*
 * Adapter base that maps item view types to layouts and removes rows of an expandable tree.
 * Subclasses register one layout per type with addItemType before any holder is created, and
 * onCreateDefViewHolder inflates the registered layout. Removing a row first removes its visible
 * children, then detaches it from its parent's sub-item list, and finally removes it from the
 * adapter data.
 */
package com.jalralin.instashot.adapter.base;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.IExpandable;

import java.util.List;

public abstract class BaseMultiItemAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    private SparseIntArray layoutIds;

    public BaseMultiItemAdapter(Context context, List<T> mData) {
        super(mData);
        this.mContext = context;
    }

    private int getLayoutId(int type) {
        // Types that were never registered get -404 as their layout id; the map exists only after
        // the first addItemType call.
        return layoutIds.get(type, -404);
    }

    protected void addItemType(int type, int layoutResId) {
        if (layoutIds == null) {
            layoutIds = new SparseIntArray();
        }
        layoutIds.put(type, layoutResId);
    }

    protected void removeSubItem(T t){
        int parentPosition = getParentPosition(t);
        if (parentPosition >= 0) {
            List<T> subItems = ((IExpandable<T>) mData.get(parentPosition)).getSubItems();
            subItems.remove(t);
        }
    }

    @Override
    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        int layoutId = getLayoutId(viewType);
        return createBaseViewHolder(parent, layoutId);
    }

    @Override
    public void remove(int position) {
        if (mData != null && position >= 0 && position < mData.size()) {
            T t = mData.get(position);
            if (t instanceof IExpandable) {
                IExpandable entity = (IExpandable<T>) t;
                removeAllChild(entity, position);
            }
            removeSubItem(t);
            super.remove(position);
        }
    }

    protected void removeAllChild(IExpandable expandable, int position) {
        if (expandable.isExpanded()) {
            List<T> subItems = expandable.getSubItems();
            if (subItems == null || subItems.size() == 0) {
                return;
            }
            int subItemSize = subItems.size();
            for (int i = 0; i < subItemSize; i++) {
                // Each removal shifts the next child up into position+1, so removing that slot
                // subItemSize times clears exactly the children. For example, an expanded parent
                // at 3 with two children removes row 4 twice, and this recurses into any expanded
                // grandchild.
                remove(position+1);
            }
        }
    }
}
