/*
 * Fills PhotoMusicFragment's six view fields from the inflated layout by resource ID. Only the
 * list is checked and cast as a RecyclerView; the rest stay plain View. unbind nulls all six so
 * the fragment keeps no view references, and it throws IllegalStateException on a second call
 * because the target is already null.
 */
package com.torsavia.slideshow.edit;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import strings.StringDecoder;

import slideshow.videomaker.music.photoslideshow.R;

import butterknife.internal.Utils;

public class PhotoMusicFragment_ViewBinding implements Unbinder {
  private PhotoMusicFragment target;

  public PhotoMusicFragment_ViewBinding(PhotoMusicFragment target, View source) {
    this.target = target;
    target.btnOnline = Utils.findRequiredView(source, R.id.f7, StringDecoder.decode("", ""));
    target.btnLocal = Utils.findRequiredView(source, R.id.f5, StringDecoder.decode("", ""));
    target.selectNone = Utils.findRequiredView(source, R.id.a9h, StringDecoder.decode("", ""));
    // findRequiredViewAsType checks the list's type as well as its presence.
    target.rvList = Utils.findRequiredViewAsType(source, R.id.a7p, StringDecoder.decode("", ""), RecyclerView.class);
    target.loadingView = Utils.findRequiredView(source, R.id.yj, StringDecoder.decode("", ""));
    target.btnExtractAudio = Utils.findRequiredView(source, R.id.f2, StringDecoder.decode("", ""));
  }

  @Override
  public void unbind() {
    PhotoMusicFragment target = this.target;
    if (target != null) {
      this.target = null;
      target.btnOnline = null;
      target.btnLocal = null;
      target.selectNone = null;
      target.rvList = null;
      target.loadingView = null;
      target.btnExtractAudio = null;
      return;
    } 
    throw new IllegalStateException(StringDecoder.decode("", ""));
  }
}
