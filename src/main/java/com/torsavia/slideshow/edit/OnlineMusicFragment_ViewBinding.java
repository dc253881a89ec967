/*
 * Binds OnlineMusicFragment's toolbar, back button, category title, loading view and track list by
 * id from the source view, casting the title and list to their types; unbind clears them again.
 */
package com.torsavia.slideshow.edit;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import strings.StringDecoder;

import slideshow.videomaker.music.photoslideshow.R;

import butterknife.internal.Utils;

public class OnlineMusicFragment_ViewBinding implements Unbinder {
  private OnlineMusicFragment target;

  public OnlineMusicFragment_ViewBinding(OnlineMusicFragment target, View source) {
    this.target = target;

    // A missing id makes findRequiredView throw rather than leave the field null.
    target.toolbar = Utils.findRequiredView(source, R.id.af_, StringDecoder.decode("", ""));
    target.ivBack = Utils.findRequiredView(source, R.id.wi, StringDecoder.decode("", ""));
    target.tvOnlineClassify = Utils.findRequiredViewAsType(source, R.id.aht, StringDecoder.decode("", ""), TextView.class);
    target.loadingView = Utils.findRequiredView(source, R.id.yj, StringDecoder.decode("", ""));
    target.rvList = Utils.findRequiredViewAsType(source, R.id.a7p, StringDecoder.decode("", ""), RecyclerView.class);
  }

  @Override
  public void unbind() {
    OnlineMusicFragment target = this.target;
    // Unbinding twice throws, because target is cleared on the first call before the fields are
    // nulled.
    if (target == null) throw new IllegalStateException(StringDecoder.decode("", ""));
    this.target = null;

    target.toolbar = null;
    target.ivBack = null;
    target.tvOnlineClassify = null;
    target.loadingView = null;
    target.rvList = null;
  }
}
