/*
 * Assigns VideoEffectFragment's view fields from a root view by id and clears them again on
 * unbind. Each lookup uses ButterKnife's required-view helpers, which throw when an id is missing
 * or the type does not match. unbind nulls the target and every field, so calling it a second time
 * throws IllegalStateException.
 */
package com.torsavia.slideshow.edit;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.torsavia.slideshow.utils.view.CheckableImageView;

import strings.StringDecoder;

import slideshow.videomaker.music.photoslideshow.R;

import butterknife.internal.Utils;

public class VideoEffectFragment_ViewBinding implements Unbinder {
    /**
     * Holds the fragment until unbind, after which it is null.
     */
    private VideoEffectFragment target;

    public VideoEffectFragment_ViewBinding(VideoEffectFragment videoEffectFragment, View view) {
        this.target = videoEffectFragment;
        // The third argument describes the field in ButterKnife's error message when the view is
        // missing or has the wrong type.
        videoEffectFragment.recyclerView = (RecyclerView) Utils.findRequiredViewAsType(view, R.id.a60, StringDecoder.decode("", ""), RecyclerView.class);
        videoEffectFragment.hvTab = (RecyclerView) Utils.findRequiredViewAsType(view, R.id.s_, StringDecoder.decode("", ""), RecyclerView.class);
        // Plain View fields are looked up without a class, so no cast is needed.
        videoEffectFragment.emptyFavoriteView = Utils.findRequiredView(view, R.id.ajt, StringDecoder.decode("", ""));
        videoEffectFragment.noneView = Utils.findRequiredView(view, R.id.a9l, StringDecoder.decode("", ""));
        videoEffectFragment.mask = Utils.findRequiredView(view, R.id.yy, StringDecoder.decode("", ""));
        videoEffectFragment.noneText = (AppCompatCheckedTextView) Utils.findRequiredViewAsType(view, R.id.a1s, StringDecoder.decode("", ""), AppCompatCheckedTextView.class);
        videoEffectFragment.noFavoriteTv = (TextView) Utils.findRequiredViewAsType(view, R.id.ahr, StringDecoder.decode("", ""), TextView.class);
        videoEffectFragment.ivNone = (CheckableImageView) Utils.findRequiredViewAsType(view, R.id.w3, StringDecoder.decode("", ""), CheckableImageView.class);
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        VideoEffectFragment videoEffectFragment = this.target;
        // The target is nulled first, so a repeated unbind takes the throw path below.
        if (videoEffectFragment != null) {
            this.target = null;
            videoEffectFragment.recyclerView = null;
            videoEffectFragment.hvTab = null;
            videoEffectFragment.emptyFavoriteView = null;
            videoEffectFragment.noneView = null;
            videoEffectFragment.mask = null;
            videoEffectFragment.noneText = null;
            videoEffectFragment.noFavoriteTv = null;
            videoEffectFragment.ivNone = null;
            return;
        }
        // This is reached only when unbind runs after the binding has already been released.
        throw new IllegalStateException(StringDecoder.decode("", ""));
    }
}
