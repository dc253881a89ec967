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

import viewbinding.ViewFinder;

public class VideoSelectionCenterFragment_ViewBinding implements Unbinder {
    private VideoSelectionCenterFragment target;

    public VideoSelectionCenterFragment_ViewBinding(VideoSelectionCenterFragment target, View source) {
        this.target = target;

        target.mDirectoryTextView = ViewFinder.findViewAsType(source, R.id.lm, StringDecoder.decode("", ""), AppCompatTextView.class);
        target.mMoreWallImageView = ViewFinder.findViewAsType(source, R.id.a04, StringDecoder.decode("", ""), AppCompatImageView.class);
        target.mWallBackImageView = ViewFinder.findViewAsType(source, R.id.akg, StringDecoder.decode("", ""), AppCompatImageView.class);
        target.mSelectDirectoryLayout = ViewFinder.findViewAsType(source, R.id.a9d, StringDecoder.decode("", ""), FrameLayout.class);
        target.mDirectoryLayout = ViewFinder.findViewAsType(source, R.id.lk, StringDecoder.decode("", ""), DirectoryListLayout.class);
        target.mArrowImageView = ViewFinder.findViewAsType(source, R.id.d7, StringDecoder.decode("", ""), ImageView.class);
        target.mProgressBar = ViewFinder.findViewAsType(source, R.id.a4j, StringDecoder.decode("", ""), ProgressBar.class);
        target.mApplySelectVideoButton = ViewFinder.findViewAsType(source, R.id.d3, StringDecoder.decode("", ""), ImageView.class);
        target.topSelectView = ViewFinder.findView(source, R.id.afi, StringDecoder.decode("", ""));
        target.selectedRecyclerView = ViewFinder.findViewAsType(source, R.id.a9p, StringDecoder.decode("", ""), RecyclerView.class);
        target.tvSelectPhoto = ViewFinder.findViewAsType(source, R.id.ah3, StringDecoder.decode("", ""), TextView.class);
        target.selectGroup = ViewFinder.findView(source, R.id.a9e, StringDecoder.decode("", ""));
        target.maxCount = ViewFinder.findViewAsType(source, R.id.zn, StringDecoder.decode("", ""), TextView.class);
        target.deleteAll = ViewFinder.findView(source, R.id.ky, StringDecoder.decode("", ""));
        target.guideView = ViewFinder.findView(source, R.id.rn, StringDecoder.decode("", ""));
        target.bottomTip = ViewFinder.findView(source, R.id.ef, StringDecoder.decode("", ""));
        target.tvDuration = ViewFinder.findViewAsType(source, R.id.agf, StringDecoder.decode("", ""), TextView.class);
        target.ivFull = ViewFinder.findViewAsType(source, R.id.vu, StringDecoder.decode("", ""), CheckableImageView.class);
        target.videolistFrame = ViewFinder.findView(source, R.id.ajf, StringDecoder.decode("", ""));
        target.viewHolder = ViewFinder.findView(source, R.id.ajh, StringDecoder.decode("", ""));
        target.topMaskView = ViewFinder.findView(source, R.id.afg, StringDecoder.decode("", ""));
        target.themeLoadingView = ViewFinder.findView(source, R.id.aeg, StringDecoder.decode("", ""));
        target.themeLoadingAnimaiton = ViewFinder.findViewAsType(source, R.id.aef, StringDecoder.decode("", ""), SafeLottieAnimationView.class);
        target.tvThemeLoading = ViewFinder.findViewAsType(source, R.id.ah8, StringDecoder.decode("", ""), TextView.class);
        target.selectMoreView = ViewFinder.findView(source, R.id.a9g, StringDecoder.decode("", ""));
        target.tvAllAccess = ViewFinder.findView(source, R.id.ag7, StringDecoder.decode("", ""));
        target.pressInfo = ViewFinder.findView(source, R.id.a40, StringDecoder.decode("", ""));
        target.proBanner = ViewFinder.findView(source, R.id.a4c, StringDecoder.decode("", ""));
        target.proBannerBtn = ViewFinder.findView(source, R.id.a4d, StringDecoder.decode("", ""));
        target.loadingView = ViewFinder.findView(source, R.id.yj, StringDecoder.decode("", ""));
        target.loadingAnim = ViewFinder.findViewAsType(source, R.id.yh, StringDecoder.decode("", ""), SafeLottieAnimationView.class);
    }

    @Override
    public void unbind() {
        VideoSelectionCenterFragment target = this.target;
        if (target == null)
            throw new IllegalStateException(StringDecoder.decode("", ""));
        this.target = null;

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
