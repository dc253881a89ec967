package com.torsavia.slideshow.edit;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import bindutils.ViewUtils;

import butterknife.Unbinder;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

public class VideoListFragment_ViewBinding implements Unbinder {
  private VideoListFragment target;

  public VideoListFragment_ViewBinding(VideoListFragment target, View source) {
    this.target = target;
    target.mDimLayout = ViewUtils.findRequiredViewAsType(source, R.id.lf, StringDecoder.decode("", ""), ViewGroup.class);
    target.mDeleteLayout = ViewUtils.findRequiredViewAsType(source, R.id.l0, StringDecoder.decode("", ""), ViewGroup.class);
    target.mRenameLayout = ViewUtils.findRequiredViewAsType(source, R.id.a6c, StringDecoder.decode("", ""), ViewGroup.class);
    target.mDraftEditLayout = ViewUtils.findRequiredViewAsType(source, R.id.m_, StringDecoder.decode("", ""), FrameLayout.class);
    target.mProgressBar = ViewUtils.findRequiredViewAsType(source, R.id.a4j, StringDecoder.decode("", ""), ProgressBar.class);
    target.videoRv = ViewUtils.findRequiredViewAsType(source, R.id.cb, StringDecoder.decode("", ""), RecyclerView.class);
    target.mAllDraftLayout = ViewUtils.findRequiredViewAsType(source, R.id.ca, StringDecoder.decode("", ""), ViewGroup.class);
    target.mDeleteText = ViewUtils.findRequiredViewAsType(source, R.id.l4, StringDecoder.decode("", ""), AppCompatTextView.class);
    target.mRenameText = ViewUtils.findRequiredViewAsType(source, R.id.a6d, StringDecoder.decode("", ""), AppCompatTextView.class);
    target.editLayout = ViewUtils.findRequiredViewAsType(source, R.id.mt, StringDecoder.decode("", ""), ViewGroup.class);
    target.openLayout = ViewUtils.findRequiredView(source, R.id.a29, StringDecoder.decode("", ""));
    target.shareLayout = ViewUtils.findRequiredView(source, R.id.a_5, StringDecoder.decode("", ""));
    target.detailLayout = ViewUtils.findRequiredView(source, R.id.ld, StringDecoder.decode("", ""));
    target.emptyView = ViewUtils.findRequiredView(source, R.id.n8, StringDecoder.decode("", ""));
  }

  @Override
  public void unbind() {
    VideoListFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException(StringDecoder.decode("", ""));
    }
    this.target = null;

    target.mDimLayout = null;
    target.mDeleteLayout = null;
    target.mRenameLayout = null;
    target.mDraftEditLayout = null;
    target.mProgressBar = null;
    target.videoRv = null;
    target.mAllDraftLayout = null;
    target.mDeleteText = null;
    target.mRenameText = null;
    target.editLayout = null;
    target.openLayout = null;
    target.shareLayout = null;
    target.detailLayout = null;
    target.emptyView = null;
  }
}
