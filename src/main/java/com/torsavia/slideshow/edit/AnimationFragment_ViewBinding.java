/*
 * Binds the views of AnimationFragment onto its fields by id and clears them again on unbind.
 * Butter Knife's findRequiredViewAsType throws if a view is missing or has the wrong type, so the
 * layout must contain all seven ids.
 */
package com.torsavia.slideshow.edit;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.torsavia.slideshow.utils.view.CheckableImageView;

import strings.StringDecoder;

import slideshow.videomaker.music.photoslideshow.R;

import butterknife.internal.Utils;

public class AnimationFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private AnimationFragment target;

  public AnimationFragment_ViewBinding(AnimationFragment target, View view) {
    this.target = target;
    // Each lookup passes a decoded description that Butter Knife puts into its error message if
    // the view cannot be found.
    target.selectNone = Utils.findRequiredViewAsType(view, R.id.a9l, StringDecoder.decode("", ""), FrameLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(view, R.id.a60, StringDecoder.decode("", ""), RecyclerView.class);
    target.timeSeekbar = Utils.findRequiredViewAsType(view, R.id.aep, StringDecoder.decode("", ""), SeekBar.class);
    target.tvTime = Utils.findRequiredViewAsType(view, R.id.ah9, StringDecoder.decode("", ""), TextView.class);
    target.timeValue = Utils.findRequiredViewAsType(view, R.id.aeq, StringDecoder.decode("", ""), TextView.class);
	target.ivNone = Utils.findRequiredViewAsType(view, R.id.w3, StringDecoder.decode("", ""), CheckableImageView.class);
	target.noneText = Utils.findRequiredViewAsType(view, R.id.a1s, StringDecoder.decode("", ""), AppCompatCheckedTextView.class);
  }

  @Override
  public void unbind() {
    AnimationFragment animationFragment = this.target;
    // A second call to unbind throws, because target is already null by then.
    if (animationFragment == null)
      throw new IllegalStateException(StringDecoder.decode("", "")); 
    // target is cleared before the fields are reset, so the reference is released even though the
    // fields are reset afterwards.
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
