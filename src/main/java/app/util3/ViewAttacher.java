/*
 * Inflates a layout into a parent ViewGroup at most once, wraps it in an XBaseViewHolder and hands
 * it to a listener. The attach methods do nothing once a holder or parent is set, and insertView
 * does nothing after cancel, so a cancelled attacher never adds a view. cancel removes an attached
 * view on a later pass of the parent's message queue.
 */
package app.util3;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalralin.instashot.adapter.base.XBaseViewHolder;

/**
 * 将某个布局(View)插入到指定的根布局中
 */
public class ViewAttacher {
    XBaseViewHolder holder;
    ViewGroup parent;
    AttachListener listener;
    boolean cancelled;

    public interface AttachListener {
        void onAttached(XBaseViewHolder holder);
    }

    public ViewAttacher(AttachListener listener) {
        this.listener = listener;
    }

    private void detachView() {
        parent.removeView(holder.itemView);
    }

    /**
     * index is passed to ViewGroup.addView, where -1 appends at the end; the other two attach
     * methods always use -1.
     */
    public ViewAttacher attachLayoutAt(ViewGroup parent, int layoutId,int index) {
        if (holder == null && this.parent == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(layoutId, parent, false);
            addView(parent,view,index);
        }
        return this;
    }

    public ViewAttacher attachLayoutWithParams(ViewGroup parent, int layoutId, ViewGroup.LayoutParams params) {
        if (holder == null && this.parent == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(layoutId, parent, false);
            insertView(parent, view, -1, params);
        }
        return this;
    }

    public ViewAttacher attachLayout(ViewGroup parent, int layoutId) {
        if (holder == null && this.parent == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(layoutId, parent, false);
            addView(parent, view,-1);
        }
        return this;
    }

    void addView(ViewGroup parent, View view,int index) {
        insertView(parent, view, index,null);
    }

    void insertView(ViewGroup parent, View view,int index, ViewGroup.LayoutParams params) {
        if (cancelled) {
            return;
        }
        // parent and holder are set before the view is added, so any attach call made afterwards,
        // even from inside the listener, does nothing.
        this.parent = parent;
        holder = new XBaseViewHolder(view);
        if (params == null) {
            this.parent.addView(holder.itemView,index);
        } else {
            this.parent.addView(holder.itemView,index, params);
        }
        // The listener runs synchronously on the attaching thread, after the view is already in
        // the parent.
        listener.onAttached(holder);
    }

    public void cancel() {
        this.cancelled = true;
        if (holder != null && parent != null) {
            // Removal is posted rather than done at once. holder and parent are kept, so
            // setHolderVisibility still acts on the detached view and further attach calls still
            // do nothing.
            parent.post(this::detachView);
        }
    }

    public void setHolderVisibility(int visibility) {
        // Does nothing before a view is attached, and writes visibility only when it differs from
        // the current value.
        if (holder != null && holder.itemView.getVisibility() != visibility) {
            holder.itemView.setVisibility(visibility);
        }
    }

}
