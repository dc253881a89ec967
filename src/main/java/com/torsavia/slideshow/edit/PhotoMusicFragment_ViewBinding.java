package com.torsavia.slideshow.edit;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import strings.StringDecoder;

import slideshow.videomaker.music.photoslideshow.R;

import x1.c_2;

public class PhotoMusicFragment_ViewBinding implements Unbinder {
  private PhotoMusicFragment target;

  public PhotoMusicFragment_ViewBinding(PhotoMusicFragment target, View source) {
    this.target = target;
    target.btnOnline = c_2.b(source, R.id.f7, StringDecoder.decode("", ""));
    target.btnLocal = c_2.b(source, R.id.f5, StringDecoder.decode("", ""));
    target.selectNone = c_2.b(source, R.id.a9h, StringDecoder.decode("", ""));
    target.rvList = c_2.c(source, R.id.a7p, StringDecoder.decode("", ""), RecyclerView.class);
    target.loadingView = c_2.b(source, R.id.yj, StringDecoder.decode("", ""));
    target.btnExral = c_2.b(source, R.id.f2, StringDecoder.decode("", ""));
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
      target.btnExral = null;
      return;
    } 
    throw new IllegalStateException(StringDecoder.decode("", ""));
  }
}
