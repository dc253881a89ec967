/*
 * Connects OnlineMusicClassifyFragment to its layout. The constructor looks up each required view
 * by id in the source view and stores it in the matching fragment field, casting the pager, list
 * and text views to their types. unbind later releases them, so the fragment's fields hold views
 * only between construction and unbind.
 */
package com.torsavia.slideshow.edit;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import strings.StringDecoder;

import slideshow.videomaker.music.photoslideshow.R;

import butterknife.internal.Utils;

public class OnlineMusicClassifyFragment_ViewBinding implements Unbinder {
  private OnlineMusicClassifyFragment target;

  public OnlineMusicClassifyFragment_ViewBinding(OnlineMusicClassifyFragment target, View source) {
    this.target = target;

    // Each Utils.findRequiredView call throws if the id is absent from source, so a layout missing
    // any of these views fails here instead of leaving a null field.
    target.toolbar = Utils.findRequiredView(source, R.id.af_, StringDecoder.decode("", ""));
    target.ivBack = Utils.findRequiredView(source, R.id.wi, StringDecoder.decode("", ""));
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.ajx, StringDecoder.decode("", ""), ViewPager.class);
    target.viewPagerDot1 = Utils.findRequiredView(source, R.id.ak5, StringDecoder.decode("", ""));
    target.viewPagerDot2 = Utils.findRequiredView(source, R.id.ak6, StringDecoder.decode("", ""));
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.a60, StringDecoder.decode("", ""), RecyclerView.class);
    target.viewCollection = Utils.findRequiredView(source, R.id.ajm, StringDecoder.decode("", ""));
    target.tvCollection = Utils.findRequiredViewAsType(source, R.id.ahf, StringDecoder.decode("", ""), TextView.class);
    target.lineCollection = Utils.findRequiredView(source, R.id.xx, StringDecoder.decode("", ""));
    target.viewDownload = Utils.findRequiredView(source, R.id.ajp, StringDecoder.decode("", ""));
    target.tvDownload = Utils.findRequiredViewAsType(source, R.id.ahi, StringDecoder.decode("", ""), TextView.class);
    target.lineDownload = Utils.findRequiredView(source, R.id.xy, StringDecoder.decode("", ""));
    target.btnLocal = Utils.findRequiredView(source, R.id.yb, StringDecoder.decode("", ""));
    target.btnExract = Utils.findRequiredView(source, R.id.yc, StringDecoder.decode("", ""));
  }

  @Override
  public void unbind() {
    OnlineMusicClassifyFragment target = this.target;
    // A second unbind finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException(StringDecoder.decode("", ""));
    this.target = null;

    // Nulling every field drops the fragment's references to the view tree once its views are
    // gone.
    target.toolbar = null;
    target.ivBack = null;
    target.viewPager = null;
    target.viewPagerDot1 = null;
    target.viewPagerDot2 = null;
    target.recyclerView = null;
    target.viewCollection = null;
    target.tvCollection = null;
    target.lineCollection = null;
    target.viewDownload = null;
    target.tvDownload = null;
    target.lineDownload = null;
    target.btnLocal = null;
    target.btnExract = null;
  }
}
