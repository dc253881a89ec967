/*
 * Binds ThemeListFragment's toolbar, tab strip and template grid by id with required, typed
 * lookups, and clears them on unbind. Because unbind nulls its own target first, calling it twice
 * throws IllegalStateException.
 */
package com.torsavia.slideshow.edit;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import strings.StringDecoder;

import slideshow.videomaker.music.photoslideshow.R;

public class ThemeListFragment_ViewBinding implements Unbinder {
  private ThemeListFragment target;

  public ThemeListFragment_ViewBinding(ThemeListFragment target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.af_, StringDecoder.decode("", ""), Toolbar.class);
    target.rvTab = Utils.findRequiredViewAsType(source, R.id.a7s, StringDecoder.decode("", ""), RecyclerView.class);
    target.rvList = Utils.findRequiredViewAsType(source, R.id.a7p, StringDecoder.decode("", ""), RecyclerView.class);
  }

  @Override
  public void unbind() {
    ThemeListFragment target = this.target;
    if (target == null) throw new IllegalStateException(StringDecoder.decode("", ""));
    this.target = null;

    target.toolbar = null;
    target.rvTab = null;
    target.rvList = null;
  }
}
