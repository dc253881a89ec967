/*
 * Binds a VideoListFragment's view fields to views looked up by resource id under a root view,
 * then clears those same fields on unbind. The constructor fills the fields, and unbind sets each
 * one back to null so the fragment stops holding the views. Each instance can be unbound only
 * once.
 */
package com.torsavia.slideshow.edit;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import butterknife.Unbinder;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

public class VideoListFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind; a null value marks this binding as already released.
   */
  private VideoListFragment target;

  public VideoListFragment_ViewBinding(VideoListFragment target, View source) {
    this.target = target;
    // The required lookup fails at once if no view with this id exists, and the typed variant also
    // casts it to the given class; the decoded string serves as the field description for that
    // failure.
    target.mDimLayout = Utils.findRequiredViewAsType(source, R.id.lf, StringDecoder.decode("", ""), ViewGroup.class);
    target.mDeleteLayout = Utils.findRequiredViewAsType(source, R.id.l0, StringDecoder.decode("", ""), ViewGroup.class);
    target.mRenameLayout = Utils.findRequiredViewAsType(source, R.id.a6c, StringDecoder.decode("", ""), ViewGroup.class);
    target.mDraftEditLayout = Utils.findRequiredViewAsType(source, R.id.m_, StringDecoder.decode("", ""), FrameLayout.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.a4j, StringDecoder.decode("", ""), ProgressBar.class);
    target.videoRv = Utils.findRequiredViewAsType(source, R.id.cb, StringDecoder.decode("", ""), RecyclerView.class);
    target.mAllDraftLayout = Utils.findRequiredViewAsType(source, R.id.ca, StringDecoder.decode("", ""), ViewGroup.class);
    target.mDeleteText = Utils.findRequiredViewAsType(source, R.id.l4, StringDecoder.decode("", ""), AppCompatTextView.class);
    target.mRenameText = Utils.findRequiredViewAsType(source, R.id.a6d, StringDecoder.decode("", ""), AppCompatTextView.class);
    target.editLayout = Utils.findRequiredViewAsType(source, R.id.mt, StringDecoder.decode("", ""), ViewGroup.class);
    // These four fields are bound as plain View, with no cast.
    target.openLayout = Utils.findRequiredView(source, R.id.a29, StringDecoder.decode("", ""));
    target.shareLayout = Utils.findRequiredView(source, R.id.a_5, StringDecoder.decode("", ""));
    target.detailLayout = Utils.findRequiredView(source, R.id.ld, StringDecoder.decode("", ""));
    target.emptyView = Utils.findRequiredView(source, R.id.n8, StringDecoder.decode("", ""));
  }

  @Override
  public void unbind() {
    VideoListFragment target = this.target;
    if (target == null) {
      // A second call to unbind lands here, because the first call already cleared target.
      throw new IllegalStateException(StringDecoder.decode("", ""));
    }
    // The target is cleared before the fields so that any further unbind call fails the null check
    // above.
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
