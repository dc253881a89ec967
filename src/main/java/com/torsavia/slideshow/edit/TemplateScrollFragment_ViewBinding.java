package com.torsavia.slideshow.edit;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.jalralin.instashot.widget.NoScrollViewPager;

import binding.ViewFinder;

import strings.StringDecoder;

import slideshow.videomaker.music.photoslideshow.R;

public class TemplateScrollFragment_ViewBinding implements Unbinder {
  private TemplateScrollFragment target;

  public TemplateScrollFragment_ViewBinding(TemplateScrollFragment target, View source) {
    this.target = target;

    target.viewpager = ViewFinder.findRequiredViewAsType(source, R.id.ak4, StringDecoder.decode("", ""), NoScrollViewPager.class);
    target.use = ViewFinder.findRequiredView(source, R.id.ail, StringDecoder.decode("", ""));
    target.titleView = ViewFinder.findRequiredView(source, R.id.af4, StringDecoder.decode("", ""));
    target.backBtn = ViewFinder.findRequiredView(source, R.id.fy, StringDecoder.decode("", ""));
    target.rvIndex = ViewFinder.findRequiredViewAsType(source, R.id.a7o, StringDecoder.decode("", ""), RecyclerView.class);
    target.loadingView = ViewFinder.findRequiredViewAsType(source, R.id.yj, StringDecoder.decode("", ""), ProgressBar.class);
    target.tvProgress = ViewFinder.findRequiredViewAsType(source, R.id.ahw, StringDecoder.decode("", ""), TextView.class);
    target.unlock = ViewFinder.findRequiredView(source, R.id.aih, StringDecoder.decode("", ""));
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
