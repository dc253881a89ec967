/*
 * Binds the views of an ImageSelectionFragment's inflated layout to its fields and later releases
 * them. The constructor looks up each view by resource id inside the given source view and assigns
 * it straight into the fragment's package-visible fields, casting to the declared widget type.
 * unbind clears those same fields. Construct it once per inflated view, then call unbind exactly
 * once when that view is torn down.
 */
package com.jalralin.appwall.fragment;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.jalralin.appwall.DirectoryListLayout;
import com.jalralin.instashot.widget.MyRecyclerView;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

import butterknife.internal.Utils;

public class ImageSelectionFragment_ViewBinding implements Unbinder {
    /**
     * Fragment being bound. unbind sets it to null, and that null is how a second unbind call is
     * detected.
     */
    private ImageSelectionFragment target;

    public ImageSelectionFragment_ViewBinding(ImageSelectionFragment target, View source) {
        this.target = target;

        // ButterKnife's required-view helpers throw IllegalStateException when the id is absent or
        // the view has the wrong class, so a layout missing any of these ids fails here. Fields
        // assigned before the failing line stay set.
        target.mWallRecyclerView = Utils.findRequiredViewAsType(source, R.id.akh, StringDecoder.decode("", ""), RecyclerView.class);
        target.mNoPhotoTextView = Utils.findRequiredViewAsType(source, R.id.a1k, StringDecoder.decode("", ""), AppCompatTextView.class);
        target.mDirectoryListView = Utils.findRequiredViewAsType(source, R.id.ll, StringDecoder.decode("", ""), MyRecyclerView.class);
        target.mDirectoryLayout = Utils.findRequiredViewAsType(source, R.id.lk, StringDecoder.decode("", ""), DirectoryListLayout.class);
        target.mDirectoryTextView = Utils.findRequiredViewAsType(source, R.id.lm, StringDecoder.decode("", ""), AppCompatTextView.class);
        target.mMoreWallImageView = Utils.findRequiredViewAsType(source, R.id.a04, StringDecoder.decode("", ""), AppCompatImageView.class);
        target.mWallBackImageView = Utils.findRequiredViewAsType(source, R.id.akg, StringDecoder.decode("", ""), AppCompatImageView.class);
        target.mSelectDirectoryLayout = Utils.findRequiredViewAsType(source, R.id.a9d, StringDecoder.decode("", ""), RelativeLayout.class);
        // Assigned as a plain View with no cast, so any widget class under this id is accepted.
        target.allowAllPhotoView = Utils.findRequiredView(source, R.id.a9g, StringDecoder.decode("", ""));
        target.btnSetting = Utils.findRequiredViewAsType(source, R.id.ag7, StringDecoder.decode("", ""), TextView.class);
    }

    @Override
    public void unbind() {
        ImageSelectionFragment target = this.target;
        // A second call finds target already null and throws instead of silently doing nothing.
        if (target == null)
            throw new IllegalStateException(StringDecoder.decode("", ""));
        this.target = null;

        // Every field assigned in the constructor is nulled so the fragment holds no references to
        // the destroyed view hierarchy.
        target.mWallRecyclerView = null;
        target.mNoPhotoTextView = null;
        target.mDirectoryListView = null;
        target.mDirectoryLayout = null;
        target.mDirectoryTextView = null;
        target.mMoreWallImageView = null;
        target.mWallBackImageView = null;
        target.mSelectDirectoryLayout = null;
        target.allowAllPhotoView = null;
        target.btnSetting = null;
    }
}
