/*
 * Shows animation choices as rows with a cover image, a pro badge, a name and a background colour
 * that depends on the style. The row whose type and style both equal the stored selection is drawn
 * as selected. selectItem searches the data, records the match and refreshes the list, and convert
 * reads that stored pair on every bind. Cover images load only while the owning fragment is
 * attached.
 */
package com.torsavia.slideshow.edit.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.jalralin.instashot.GlideProvider;
import com.jalralin.instashot.adapter.base.XBaseAdapter;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.torsavia.slideshow.edit.loaddata.data.AnimationData;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import slideshow.videomaker.music.photoslideshow.R;

import app.ui3.ServerPathUtils;

import strings.StringDecoder;

public class AnimationAdapter extends XBaseAdapter<AnimationData> {

  /**
   * Both start at 0, so an entry with type 0 and style 0 shows as selected before any call to
   * selectItem.
   */
  private int selectedType = 0;
  private int selectedStyle = 0;
  private Fragment fragment;

  public AnimationAdapter(Context context, Fragment fragment) {
    super(context);
    this.fragment = fragment;
  }

  /**
   * Uses the same drawable as both placeholder and error image, and cross-fades once the image
   * arrives.
   */
  private void loadCover(ImageView iv, String url) {
    Glide.with(mContext).load(url)
      .placeholder((R.drawable.x0))
      .error(R.drawable.x0)
      .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
      .transition(new DrawableTransitionOptions().crossFade())
      .into(iv);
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
    // The cover URL is the decoded prefix joined to data.cover and then resolved; the result may
    // be null, which the branch below checks.
    String coverPath = ServerPathUtils.resolve(StringDecoder.decode("", "") + data.cover);
    // While the fragment is not added, no image request is started, so the ImageView keeps
    // whatever it showed before.
    if (fragment != null && fragment.isAdded()) {
      // Paths ending with the decoded suffix go through loadCover; all other paths, including
      // null, go through GlideProvider's request manager with identical options.
      if (coverPath != null && coverPath.endsWith(StringDecoder.decode("", ""))) {
        loadCover(iv, coverPath);
      } else {
        GlideProvider.getContextRequestManager(mContext).load(coverPath)
          .placeholder(R.drawable.x0)
          .error(R.drawable.x0)
          .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
          .transition(new DrawableTransitionOptions().crossFade())
          .into(iv);
      }
    }
    AppCompatCheckedTextView tv = baseViewHolder.getView(R.id.afz);
    tv.setText(data.name);
    // Style 0 takes one colour string and every other style takes the other; Color.parseColor
    // throws IllegalArgumentException if the decoded text is not a colour.
    tv.setBackgroundColor(Color.parseColor(
      StringDecoder.decode(data.animationStyle == 0 ? "" : "",
        data.animationStyle == 0 ? "" : "")));
  }

  public int getSelectedStyle() {
    return selectedStyle;
  }

  /**
   * Returns the index of the first entry matching both values, for example 3 if entry 3 has style
   * 2 and type 5 for selectItem(2, 5). With no match the result is -1, selectedType is left at 0
   * and selectedStyle keeps its old value. A null list returns -1 without refreshing.
   */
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
