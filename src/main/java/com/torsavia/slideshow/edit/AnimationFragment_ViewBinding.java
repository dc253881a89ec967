package com.torsavia.slideshow.edit;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.torsavia.slideshow.utils.view.CheckableImageView;

import mk.StringDecoder;

import slideshow.videomaker.music.photoslideshow.R;

import x1.ViewFinder;

public class AnimationFragment_ViewBinding implements Unbinder {
  private AnimationFragment target;

  public AnimationFragment_ViewBinding(AnimationFragment target, View view) {
    this.target = target;
    target.selectNone = ViewFinder.findRequiredViewAsType(view, R.id.a9l, StringDecoder.decode("", ""), FrameLayout.class);
    target.recyclerView = ViewFinder.findRequiredViewAsType(view, R.id.a60, StringDecoder.decode("", ""), RecyclerView.class);
    target.timeSeekbar = ViewFinder.findRequiredViewAsType(view, R.id.aep, StringDecoder.decode("", ""), SeekBar.class);
    target.tvTime = ViewFinder.findRequiredViewAsType(view, R.id.ah9, StringDecoder.decode("", ""), TextView.class);
    target.timeValue = ViewFinder.findRequiredViewAsType(view, R.id.aeq, StringDecoder.decode("", ""), TextView.class);
	target.ivNone = ViewFinder.findRequiredViewAsType(view, R.id.w3, StringDecoder.decode("", ""), CheckableImageView.class);
	target.noneText = ViewFinder.findRequiredViewAsType(view, R.id.a1s, StringDecoder.decode("", ""), AppCompatCheckedTextView.class);
  }

  @Override
  public void unbind() {
    AnimationFragment animationFragment = this.target;
    if (animationFragment == null)
      throw new IllegalStateException(StringDecoder.decode("", "")); 
    this.target = null;
    animationFragment.selectNone = null;
    animationFragment.recyclerView = null;
    animationFragment.timeSeekbar = null;
    animationFragment.tvTime = null;
    animationFragment.timeValue = null;
	animationFragment.ivNone = null;
	animationFragment.noneText = null;
  }
}
