/*
 * Adapter base that binds items through XBaseViewHolder, with subclasses choosing the layout for
 * each view type. The layout for type 0 is set at construction and is looked up again before each
 * holder is created; load animation is switched on with a not-animated count of 10.
 */
package com.jalralin.instashot.adapter.base;

import android.content.Context;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

public abstract class XBaseAdapter<T> extends BaseQuickAdapter<T, XBaseViewHolder> {
    public final String name = getClass().getSimpleName();

    public XBaseAdapter(Context context) {
        this(context, (List<T>) null);
    }

    public XBaseAdapter(Context context, List<T> data) {
        super(data);
        mContext = context;
        mLayoutResId = getLayoutRes(0);
        openLoadAnimation();
        setNotDoAnimationCount(10);
    }

    protected abstract int getLayoutRes(int viewType);

    @Override
    public XBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The base class inflates whatever mLayoutResId holds, so it must be updated first.
        mLayoutResId = getLayoutRes(viewType);
        return super.onCreateViewHolder(parent, viewType);
    }

    public void setData(List<T> newData) {
        // Replaces the backing list without any notify call; callers must refresh the adapter
        // themselves.
        mData = newData;
    }
}
