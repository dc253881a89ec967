/*
 * Fills PhotoDurationFragment's seek bar and speed label fields from the inflated layout by
 * resource ID, and nulls them again on unbind. Each lookup uses findRequiredViewAsType, which
 * fails if the view is absent or of another type.
 */
package com.torsavia.slideshow.edit;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.torsavia.slideshow.utils.view.ProgressTextSeekBar;

import strings.StringDecoder;

import slideshow.videomaker.music.photoslideshow.R;

import butterknife.internal.Utils;

public class PhotoDurationFragment_ViewBinding implements Unbinder {
  private PhotoDurationFragment target;

  public PhotoDurationFragment_ViewBinding(PhotoDurationFragment target, View source) {
    this.target = target;
    target.textSeekBar = Utils.findRequiredViewAsType(source, R.id.a8z, StringDecoder.decode("", ""), ProgressTextSeekBar.class);
    target.tvSpeed = Utils.findRequiredViewAsType(source, R.id.ah5, StringDecoder.decode("", ""), TextView.class);
  }

  @Override
  public void unbind() {
    PhotoDurationFragment target = this.target;
    // The target is cleared first, so a second unbind finds null and throws IllegalStateException.
    if (target != null) {
      this.target = null;
      target.textSeekBar = null;
      target.tvSpeed = null;
      return;
    } 
    throw new IllegalStateException(StringDecoder.decode("", ""));
  }
}
