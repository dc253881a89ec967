/*
 * Inflates a layout resource off the main thread with AsyncLayoutInflater, then hands the finished
 * view to the inherited attachView or addViewHolder from the completion callback. Each attach
 * method inflates only when both the inherited viewHolder and parentView are null. Each returns
 * this at once, before inflation completes, so calls can be chained while the view arrives later.
 */
package app.util2;

import android.view.View;
import android.view.ViewGroup;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

public class AttachAwareBuilder extends ViewInflater {
    public AttachAwareBuilder(Builder builder) {
        super(builder);
    }

    /**
     * Runs when inflation completes. The view is appended only if the target group is still
     * attached to a window at that moment; otherwise it is dropped.
     */
    private void attachIfAttached(ViewGroup viewGroup, View v, int r, ViewGroup p) {
        if (!viewGroup.isAttachedToWindow()) {
            return;
        }
        attachView(viewGroup, v, -1);
    }

    /**
     * Unlike attachIfAttached, inserts at the given index without checking window attachment.
     */
    private void attachAt(ViewGroup viewGroup, int index, View v, int r, ViewGroup p) {
        attachView(viewGroup, v, index);
    }

    private void attachWithParams(ViewGroup viewGroup, ViewGroup.LayoutParams params, View v, int r, ViewGroup p) {
        addViewHolder(viewGroup, v, -1, params);
    }

    @Override
    public ViewInflater attachLayout(ViewGroup viewGroup, int i) {
        if (viewHolder == null && parentView == null)
            new AsyncLayoutInflater(viewGroup.getContext())
                    .inflate(i, viewGroup, (v, r, p) -> attachIfAttached(viewGroup, v, r, p));
        return this;
    }

    @Override
    public ViewInflater attachLayoutAt(ViewGroup viewGroup, int i, int i1) {
        if (viewHolder == null && parentView == null)
            new AsyncLayoutInflater(viewGroup.getContext())
                    .inflate(i, viewGroup, (v, r, p) -> attachAt(viewGroup, i1, v, r, p));
        return this;
    }

    @Override
    public ViewInflater attachLayoutWithParams(ViewGroup viewGroup, int i, ViewGroup.LayoutParams lp) {
        if (viewHolder == null && parentView == null)
            new AsyncLayoutInflater(viewGroup.getContext())
                    .inflate(i, viewGroup, (v, r, p) -> attachWithParams(viewGroup, lp, v, r, p));
        return this;
    }
}
