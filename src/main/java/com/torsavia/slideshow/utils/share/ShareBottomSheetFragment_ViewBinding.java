/*
 * Binds the fragment's four view fields from the inflated layout by resource ID and clears them
 * again on unbind. The findRequired lookups throw if a view is missing or has the wrong type, so
 * the layout must contain all four IDs.
 */
package com.torsavia.slideshow.utils.share;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import strings.StringDecoder;

import slideshow.videomaker.music.photoslideshow.R;

import butterknife.internal.Utils;

public class ShareBottomSheetFragment_ViewBinding implements Unbinder {
    private ShareBottomSheetFragment target;

    /**
     * Keeps the target so that unbind can null the same fields later.
     */
    public ShareBottomSheetFragment_ViewBinding(ShareBottomSheetFragment target, View source) {
        this.target = target;

        target.mContentLayout = Utils.findRequiredViewAsType(source, R.id.k2, StringDecoder.decode("", ""), LinearLayout.class);
        target.groupView = Utils.findRequiredView(source, R.id.rk, StringDecoder.decode("", ""));
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.a60, StringDecoder.decode("", ""), RecyclerView.class);
        target.loadingView = Utils.findRequiredView(source, R.id.yj, StringDecoder.decode("", ""));
    }

    @Override
    public void unbind() {
        ShareBottomSheetFragment target = this.target;
        // A second unbind finds target already null and throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException(StringDecoder.decode("", ""));
        this.target = null;

        target.mContentLayout = null;
        target.groupView = null;
        target.mRecyclerView = null;
        target.loadingView = null;
    }
}
