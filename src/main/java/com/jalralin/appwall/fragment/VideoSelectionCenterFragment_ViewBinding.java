/*
 * Connects a VideoSelectionCenterFragment to the views of its inflated layout. The constructor
 * resolves thirty-one resource ids inside the source view and writes each result into a field of
 * the fragment, the typed ones through a checked cast and the rest as plain View. unbind nulls the
 * same thirty-one fields and drops its own reference to the fragment. Several ids, such as the
 * directory text, wall back, select-directory and directory list ids, are also bound by
 * ImageSelectionFragment_ViewBinding, so those ids must exist in both layouts. Build it after
 * inflation and unbind it once when the view goes away.
 */
package com.jalralin.appwall.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.jalralin.appwall.DirectoryListLayout;
import com.jalralin.instashot.widget.SafeLottieAnimationView;
import com.torsavia.slideshow.utils.view.CheckableImageView;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

import butterknife.internal.Utils;

public class VideoSelectionCenterFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind. The null state marks this binding as already
     * released.
     */
    private VideoSelectionCenterFragment target;

    public VideoSelectionCenterFragment_ViewBinding(VideoSelectionCenterFragment target, View source) {
        this.target = target;

        // A missing id or a view of another class makes ButterKnife throw IllegalStateException at
        // that line. This aborts the constructor with the earlier fields already written.
        target.mDirectoryTextView = Utils.findRequiredViewAsType(source, R.id.lm, StringDecoder.decode("", ""), AppCompatTextView.class);
        target.mMoreWallImageView = Utils.findRequiredViewAsType(source, R.id.a04, StringDecoder.decode("", ""), AppCompatImageView.class);
        target.mWallBackImageView = Utils.findRequiredViewAsType(source, R.id.akg, StringDecoder.decode("", ""), AppCompatImageView.class);
        // Cast to FrameLayout here, while the image binding casts the same id to RelativeLayout,
        // so each fragment's layout must use the matching container class for this id.
        target.mSelectDirectoryLayout = Utils.findRequiredViewAsType(source, R.id.a9d, StringDecoder.decode("", ""), FrameLayout.class);
        target.mDirectoryLayout = Utils.findRequiredViewAsType(source, R.id.lk, StringDecoder.decode("", ""), DirectoryListLayout.class);
        target.mArrowImageView = Utils.findRequiredViewAsType(source, R.id.d7, StringDecoder.decode("", ""), ImageView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.a4j, StringDecoder.decode("", ""), ProgressBar.class);
        target.mApplySelectVideoButton = Utils.findRequiredViewAsType(source, R.id.d3, StringDecoder.decode("", ""), ImageView.class);
        // findRequiredView returns the view uncast, so these View-typed fields accept whatever
        // widget the layout declares under the id.
        target.topSelectView = Utils.findRequiredView(source, R.id.afi, StringDecoder.decode("", ""));
        target.selectedRecyclerView = Utils.findRequiredViewAsType(source, R.id.a9p, StringDecoder.decode("", ""), RecyclerView.class);
        target.tvSelectPhoto = Utils.findRequiredViewAsType(source, R.id.ah3, StringDecoder.decode("", ""), TextView.class);
        target.selectGroup = Utils.findRequiredView(source, R.id.a9e, StringDecoder.decode("", ""));
        target.maxCount = Utils.findRequiredViewAsType(source, R.id.zn, StringDecoder.decode("", ""), TextView.class);
        target.deleteAll = Utils.findRequiredView(source, R.id.ky, StringDecoder.decode("", ""));
        target.guideView = Utils.findRequiredView(source, R.id.rn, StringDecoder.decode("", ""));
        target.bottomTip = Utils.findRequiredView(source, R.id.ef, StringDecoder.decode("", ""));
        target.tvDuration = Utils.findRequiredViewAsType(source, R.id.agf, StringDecoder.decode("", ""), TextView.class);
        target.ivFull = Utils.findRequiredViewAsType(source, R.id.vu, StringDecoder.decode("", ""), CheckableImageView.class);
        target.videolistFrame = Utils.findRequiredView(source, R.id.ajf, StringDecoder.decode("", ""));
        target.viewHolder = Utils.findRequiredView(source, R.id.ajh, StringDecoder.decode("", ""));
        target.topMaskView = Utils.findRequiredView(source, R.id.afg, StringDecoder.decode("", ""));
        target.themeLoadingView = Utils.findRequiredView(source, R.id.aeg, StringDecoder.decode("", ""));
        // Cast to SafeLottieAnimationView. A view of any other class under this id fails the cast
        // and throws, just like the loading animation bound at the end.
        target.themeLoadingAnimaiton = Utils.findRequiredViewAsType(source, R.id.aef, StringDecoder.decode("", ""), SafeLottieAnimationView.class);
        target.tvThemeLoading = Utils.findRequiredViewAsType(source, R.id.ah8, StringDecoder.decode("", ""), TextView.class);
        // The image binding also binds this id, as allowAllPhotoView. It binds ag7 too, but as a
        // TextView, whereas this binding takes ag7 as a plain View.
        target.selectMoreView = Utils.findRequiredView(source, R.id.a9g, StringDecoder.decode("", ""));
        target.tvAllAccess = Utils.findRequiredView(source, R.id.ag7, StringDecoder.decode("", ""));
        target.pressInfo = Utils.findRequiredView(source, R.id.a40, StringDecoder.decode("", ""));
        target.proBanner = Utils.findRequiredView(source, R.id.a4c, StringDecoder.decode("", ""));
        target.proBannerBtn = Utils.findRequiredView(source, R.id.a4d, StringDecoder.decode("", ""));
        target.loadingView = Utils.findRequiredView(source, R.id.yj, StringDecoder.decode("", ""));
        target.loadingAnim = Utils.findRequiredViewAsType(source, R.id.yh, StringDecoder.decode("", ""), SafeLottieAnimationView.class);
    }

    @Override
    public void unbind() {
        VideoSelectionCenterFragment target = this.target;
        // Throws on a repeated unbind rather than nulling the fields a second time.
        if (target == null)
            throw new IllegalStateException(StringDecoder.decode("", ""));
        // Cleared before the fields so the binding itself no longer references the fragment once
        // unbind returns.
        this.target = null;

        // Nulls each field set in the constructor, in the same order, so the fragment keeps no
        // stale references to views of a destroyed layout. A field added to the constructor must
        // be added here as well.
        target.mDirectoryTextView = null;
        target.mMoreWallImageView = null;
        target.mWallBackImageView = null;
        target.mSelectDirectoryLayout = null;
        target.mDirectoryLayout = null;
        target.mArrowImageView = null;
        target.mProgressBar = null;
        target.mApplySelectVideoButton = null;
        target.topSelectView = null;
        target.selectedRecyclerView = null;
        target.tvSelectPhoto = null;
        target.selectGroup = null;
        target.maxCount = null;
        target.deleteAll = null;
        target.guideView = null;
        target.bottomTip = null;
        target.tvDuration = null;
        target.ivFull = null;
        target.videolistFrame = null;
        target.viewHolder = null;
        target.topMaskView = null;
        target.themeLoadingView = null;
        target.themeLoadingAnimaiton = null;
        target.tvThemeLoading = null;
        target.selectMoreView = null;
        target.tvAllAccess = null;
        target.pressInfo = null;
        target.proBanner = null;
        target.proBannerBtn = null;
        target.loadingView = null;
        target.loadingAnim = null;

    }
}
