/*
 * Binds the eight view fields of TemplateScrollFragment by id from the inflated layout and clears
 * them again on unbind. Each field uses a required lookup, which fails when the id is missing or,
 * for the typed ones, when the view has the wrong class. The constructor fills the fields and
 * unbind nulls them. unbind clears its own target reference first, so a second unbind call throws
 * IllegalStateException.
 */
package com.torsavia.slideshow.edit;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.jalralin.instashot.widget.NoScrollViewPager;

import butterknife.internal.Utils;

import strings.StringDecoder;

import slideshow.videomaker.music.photoslideshow.R;

public class TemplateScrollFragment_ViewBinding implements Unbinder {
  private TemplateScrollFragment target;

  public TemplateScrollFragment_ViewBinding(TemplateScrollFragment target, View source) {
    this.target = target;

    target.viewpager = Utils.findRequiredViewAsType(source, R.id.ak4, StringDecoder.decode("", ""), NoScrollViewPager.class);
    target.use = Utils.findRequiredView(source, R.id.ail, StringDecoder.decode("", ""));
    target.titleView = Utils.findRequiredView(source, R.id.af4, StringDecoder.decode("", ""));
    target.backBtn = Utils.findRequiredView(source, R.id.fy, StringDecoder.decode("", ""));
    target.rvIndex = Utils.findRequiredViewAsType(source, R.id.a7o, StringDecoder.decode("", ""), RecyclerView.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.yj, StringDecoder.decode("", ""), ProgressBar.class);
    target.tvProgress = Utils.findRequiredViewAsType(source, R.id.ahw, StringDecoder.decode("", ""), TextView.class);
    target.unlock = Utils.findRequiredView(source, R.id.aih, StringDecoder.decode("", ""));
  }

  @Override
  public void unbind() {
    TemplateScrollFragment target = this.target;
    if (target == null) throw new IllegalStateException(StringDecoder.decode("", ""));
    this.target = null;

    target.viewpager = null;
    target.use = null;
    target.titleView = null;
    target.backBtn = null;
    target.rvIndex = null;
    target.loadingView = null;
    target.tvProgress = null;
    target.unlock = null;
  }
}
