/*
 * Binds PhotoCanvasFragment's ratio list by id as a RecyclerView and throws if the id is missing.
 * unbind clears the field once; a second unbind throws because target is already null.
 */
package com.torsavia.slideshow.edit;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import strings.StringDecoder;

import slideshow.videomaker.music.photoslideshow.R;

import butterknife.internal.Utils;

public class PhotoCanvasFragment_ViewBinding implements Unbinder {
  private PhotoCanvasFragment target;

  public PhotoCanvasFragment_ViewBinding(PhotoCanvasFragment target, View source) {
    this.target = target;

    target.ratioRecyclerView = Utils.findRequiredViewAsType(source, R.id.a5c, StringDecoder.decode("", ""), RecyclerView.class);
  }

  @Override
  public void unbind() {
    PhotoCanvasFragment target = this.target;
    if (target == null) throw new IllegalStateException(StringDecoder.decode("", ""));
    this.target = null;

    target.ratioRecyclerView = null;
  }
}
