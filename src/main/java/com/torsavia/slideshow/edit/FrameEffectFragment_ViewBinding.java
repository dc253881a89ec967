/*
 * Binds the ten view fields of FrameEffectFragment from the inflated layout and sets them to null
 * on unbind. Three fields are looked up with findRequiredView as plain View and the rest with
 * findRequiredViewAsType. Butter Knife throws when an id is missing or a view has the wrong type.
 */
package com.torsavia.slideshow.edit;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.torsavia.slideshow.utils.view.MarqueeTextView;

import strings.StringDecoder;

import slideshow.videomaker.music.photoslideshow.R;

import butterknife.internal.Utils;

public class FrameEffectFragment_ViewBinding implements Unbinder {
  /**
   * Cleared first in unbind, which is how a repeated unbind is caught.
   */
  private FrameEffectFragment target;
  
  public FrameEffectFragment_ViewBinding(FrameEffectFragment target, View view) {
    this.target = target;
    target.selectNone = Utils.findRequiredViewAsType(view, R.id.a9k, StringDecoder.decode("", ""), FrameLayout.class);
    // Plain View lookups do no type check, because these fields are declared as View.
    target.viewNoFavoriteFrame = Utils.findRequiredView(view, R.id.ajs, StringDecoder.decode("", ""));
    target.tvNoFavoriteFrame = Utils.findRequiredViewAsType(view, R.id.ahq, StringDecoder.decode("", ""), MarqueeTextView.class);
    target.viewOpacity = Utils.findRequiredView(view, R.id.ajw, StringDecoder.decode("", ""));
    target.recyclerViewTab = Utils.findRequiredViewAsType(view, R.id.a62, StringDecoder.decode("", ""), RecyclerView.class);
    target.recyclerViewFrame = Utils.findRequiredViewAsType(view, R.id.a61, StringDecoder.decode("", ""), RecyclerView.class);
    target.loadingView = Utils.findRequiredView(view, R.id.yj, StringDecoder.decode("", ""));
    target.opacitySeekBar = Utils.findRequiredViewAsType(view, R.id.a28, StringDecoder.decode("", ""), SeekBar.class);
    target.tvOpacity = Utils.findRequiredViewAsType(view, R.id.ahu, StringDecoder.decode("", ""), TextView.class);
    target.tvOpacityValue = Utils.findRequiredViewAsType(view, R.id.ahv, StringDecoder.decode("", ""), TextView.class);
  }
  
  @Override
  public void unbind() {
    FrameEffectFragment frameEffectFragment = this.target;
    // A second unbind throws, because target is already null.
    if (frameEffectFragment == null)
      throw new IllegalStateException(StringDecoder.decode("", "")); 
    // Every field bound in the constructor is reset below, which releases the views the fragment
    // holds.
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
