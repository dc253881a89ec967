package com.torsavia.slideshow.edit.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.c_2;
import com.jalralin.instashot.GlideProvider;
import com.jalralin.instashot.adapter.base.XBaseAdapter;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.torsavia.slideshow.edit.loaddata.data.AnimationData;

import imagecache.ImageCacheMode;

import imageload.CrossFadeOptions;

import slideshow.videomaker.music.photoslideshow.R;

import app.ui3.ServerPathUtils;

import strings.StringDecoder;

public class AnimationAdapter extends XBaseAdapter<AnimationData> {

  private int selectedType = 0;
  private int selectedStyle = 0;
  private Fragment fragment;

  public AnimationAdapter(Context context, Fragment fragment) {
    super(context);
    this.fragment = fragment;
  }

  private void loadCover(ImageView iv, String url) {
    c_2.t(mContext).x(url)
      .l0((R.drawable.x0))
      .t(R.drawable.x0)
      .k(ImageCacheMode.DEFAULT)
      .a1(new CrossFadeOptions().crossFade())
      .Q0(iv);
  }

  @Override
  protected int getLayoutRes(int i) {
    return R.layout.i1;
  }

  @Override
  protected void convert(XBaseViewHolder baseViewHolder, AnimationData data) {
    boolean isSelected = selectedType == data.animationType && selectedStyle == data.animationStyle;
    ((ViewGroup) baseViewHolder.getView(R.id.aff)).setSelected(isSelected);
    ImageView iv = baseViewHolder.getView(R.id.afv);
    baseViewHolder.setVisible(R.id.a4e, data.isPro);
    String coverPath = ServerPathUtils.buildUrl(StringDecoder.decode("", "") + data.cover);
    if (fragment != null && fragment.ea()) {
      if (coverPath != null && coverPath.endsWith(StringDecoder.decode("", ""))) {
        loadCover(iv, coverPath);
      } else {
        GlideProvider.getContextRequestManager(mContext).x(coverPath)
          .l0(R.drawable.x0)
          .t(R.drawable.x0)
          .k(ImageCacheMode.DEFAULT)
          .a1(new CrossFadeOptions().crossFade())
          .Q0(iv);
      }
    }
    AppCompatCheckedTextView tv = baseViewHolder.getView(R.id.afz);
    tv.setText(data.name);
    tv.setBackgroundColor(Color.parseColor(
      StringDecoder.decode(data.animationStyle == 0 ? "" : "",
        data.animationStyle == 0 ? "" : "")));
  }

  public int getSelectedStyle() {
    return selectedStyle;
  }

  public int selectItem(int animationStyle, int animationType) {
    if (mData == null) return -1;
    selectedType = 0;
    for (int i = 0; i < mData.size(); i++) {
      AnimationData data = mData.get(i);
      if (data.animationType == animationType && data.animationStyle == animationStyle) {
        selectedType = animationType;
        selectedStyle = animationStyle;
        notifyDataSetChanged();
        return i;
      }
    }
    notifyDataSetChanged();
    return -1;
  }
}
