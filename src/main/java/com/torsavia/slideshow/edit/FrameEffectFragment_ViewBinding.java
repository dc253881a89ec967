package com.torsavia.slideshow.edit;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.torsavia.slideshow.utils.view.MarqueeTextView;

import mk.StringDecoder;

import slideshow.videomaker.music.photoslideshow.R;

import x1.ViewFinder;

public class FrameEffectFragment_ViewBinding implements Unbinder {
  private FrameEffectFragment target;
  
  public FrameEffectFragment_ViewBinding(FrameEffectFragment target, View view) {
    this.target = target;
    target.selectNone = ViewFinder.findRequiredViewAsType(view, R.id.a9k, StringDecoder.decode("", ""), FrameLayout.class);
    target.viewNoFavoriteFrame = ViewFinder.findRequiredView(view, R.id.ajs, StringDecoder.decode("", ""));
    target.tvNoFavoriteFrame = ViewFinder.findRequiredViewAsType(view, R.id.ahq, StringDecoder.decode("", ""), MarqueeTextView.class);
    target.viewOpacity = ViewFinder.findRequiredView(view, R.id.ajw, StringDecoder.decode("", ""));
    target.recyclerViewTab = ViewFinder.findRequiredViewAsType(view, R.id.a62, StringDecoder.decode("", ""), RecyclerView.class);
    target.recyclerViewFrame = ViewFinder.findRequiredViewAsType(view, R.id.a61, StringDecoder.decode("", ""), RecyclerView.class);
    target.loadingView = ViewFinder.findRequiredView(view, R.id.yj, StringDecoder.decode("", ""));
    target.opacitySeekBar = ViewFinder.findRequiredViewAsType(view, R.id.a28, StringDecoder.decode("", ""), SeekBar.class);
    target.tvOpacity = ViewFinder.findRequiredViewAsType(view, R.id.ahu, StringDecoder.decode("", ""), TextView.class);
    target.tvOpacityValue = ViewFinder.findRequiredViewAsType(view, R.id.ahv, StringDecoder.decode("", ""), TextView.class);
  }
  
  @Override
  public void unbind() {
    FrameEffectFragment frameEffectFragment = this.target;
    if (frameEffectFragment == null)
      throw new IllegalStateException(StringDecoder.decode("", "")); 
    this.target = null;
    frameEffectFragment.selectNone = null;
    frameEffectFragment.viewNoFavoriteFrame = null;
    frameEffectFragment.tvNoFavoriteFrame = null;
    frameEffectFragment.viewOpacity = null;
    frameEffectFragment.recyclerViewTab = null;
    frameEffectFragment.recyclerViewFrame = null;
    frameEffectFragment.loadingView = null;
    frameEffectFragment.opacitySeekBar = null;
    frameEffectFragment.tvOpacity = null;
    frameEffectFragment.tvOpacityValue = null;
  }
}
