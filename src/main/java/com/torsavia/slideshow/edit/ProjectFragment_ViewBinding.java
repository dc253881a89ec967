/*
 * Butter Knife binding for ProjectFragment. The constructor finds each annotated view in source by
 * id, casts it to the field's type and assigns it to the fragment, and a missing view makes it
 * fail at once. unbind clears those fields and the target reference so the fragment stops holding
 * the view tree, and it can succeed only once.
 */
package com.torsavia.slideshow.edit;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import butterknife.Unbinder;

import com.jalralin.instashot.widget.NoScrollViewPager;
import com.torsavia.slideshow.utils.view.CheckableImageView;

import strings.StringDecoder;

import slideshow.videomaker.music.photoslideshow.R;

import butterknife.internal.Utils;

public class ProjectFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null marks the binding as released.
   */
  private ProjectFragment target;

  public ProjectFragment_ViewBinding(ProjectFragment target, View source) {
    this.target = target;

    // topView and tabLayout are bound as plain View, and the other fields are checked against
    // their declared types.
    target.topView = Utils.findRequiredView(source, R.id.afj, StringDecoder.decode("", ""));
    target.shareVideo = Utils.findRequiredViewAsType(source, R.id.a_6, StringDecoder.decode("", ""), TextView.class);
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.vh, StringDecoder.decode("", ""), ImageView.class);
    target.ivVideoSelect = Utils.findRequiredViewAsType(source, R.id.wg, StringDecoder.decode("", ""), ImageView.class);
    target.ivDraftSelect = Utils.findRequiredViewAsType(source, R.id.vp, StringDecoder.decode("", ""), ImageView.class);
    target.ivDelete = Utils.findRequiredViewAsType(source, R.id.vn, StringDecoder.decode("", ""), ImageView.class);
    target.tabLayout = Utils.findRequiredView(source, R.id.ab9, StringDecoder.decode("", ""));
    target.btnVideo = Utils.findRequiredViewAsType(source, R.id.fg, StringDecoder.decode("", ""), AppCompatCheckedTextView.class);
    target.btnDraft = Utils.findRequiredViewAsType(source, R.id.f0, StringDecoder.decode("", ""), AppCompatCheckedTextView.class);
    target.homeVp = Utils.findRequiredViewAsType(source, R.id.s6, StringDecoder.decode("", ""), NoScrollViewPager.class);
    target.ivSelectAll = Utils.findRequiredViewAsType(source, R.id.wc, StringDecoder.decode("", ""), CheckableImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.ah_, StringDecoder.decode("", ""), TextView.class);
  }

  @Override
  public void unbind() {
    ProjectFragment target = this.target;
    // A second unbind throws IllegalStateException because target was already cleared.
    if (target == null) throw new IllegalStateException(StringDecoder.decode("", ""));
    this.target = null;

    // After these fields are nulled, isVideoTabSelected still returns false safely because it
    // checks btnVideo for null.
    target.topView = null;
    target.shareVideo = null;
    target.ivBack = null;
    target.ivVideoSelect = null;
    target.ivDraftSelect = null;
    target.ivDelete = null;
    target.tabLayout = null;
    target.btnVideo = null;
    target.btnDraft = null;
    target.homeVp = null;
    target.ivSelectAll = null;
    target.tvTitle = null;
  }
}
