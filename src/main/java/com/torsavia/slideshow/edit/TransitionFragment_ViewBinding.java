/*
 * Assigns TransitionFragment's view fields from a root view by id and clears them again on unbind.
 * The constructor looks up each view with ButterKnife's required-view helpers, which throw when an
 * id is missing or the view has the wrong type. unbind nulls every field and the target, so a
 * second call reaches the IllegalStateException.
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

public class TransitionFragment_ViewBinding implements Unbinder {
    /**
     * Holds the fragment until unbind, after which it is null.
     */
    private TransitionFragment target;

    public TransitionFragment_ViewBinding(TransitionFragment transitionFragment, View view) {
        this.target = transitionFragment;
        // The third argument describes the field in ButterKnife's error message if the lookup
        // fails.
        transitionFragment.recyclerView = (RecyclerView) Utils.findRequiredViewAsType(view, R.id.a60, StringDecoder.decode("", ""), RecyclerView.class);
        transitionFragment.hvTab = (RecyclerView) Utils.findRequiredViewAsType(view, R.id.s_, StringDecoder.decode("", ""), RecyclerView.class);
        // Plain View fields need no type check, so findRequiredView is used without a class.
        transitionFragment.emptyFavoriteView = Utils.findRequiredView(view, R.id.ajt, StringDecoder.decode("", ""));
        transitionFragment.noneView = Utils.findRequiredView(view, R.id.a9l, StringDecoder.decode("", ""));
        transitionFragment.mask = Utils.findRequiredView(view, R.id.yy, StringDecoder.decode("", ""));
        transitionFragment.noneText = (AppCompatCheckedTextView) Utils.findRequiredViewAsType(view, R.id.a1s, StringDecoder.decode("", ""), AppCompatCheckedTextView.class);
        transitionFragment.noFavoriteTv = (TextView) Utils.findRequiredViewAsType(view, R.id.ahr, StringDecoder.decode("", ""), TextView.class);
        transitionFragment.ivNone = (CheckableImageView) Utils.findRequiredViewAsType(view, R.id.w3, StringDecoder.decode("", ""), CheckableImageView.class);
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        TransitionFragment transitionFragment = this.target;
        // The target is cleared before the fields, so any later unbind finds null and throws.
        if (transitionFragment != null) {
            this.target = null;
            transitionFragment.recyclerView = null;
            transitionFragment.hvTab = null;
            transitionFragment.emptyFavoriteView = null;
            transitionFragment.noneView = null;
            transitionFragment.mask = null;
            transitionFragment.noneText = null;
            transitionFragment.noFavoriteTv = null;
            transitionFragment.ivNone = null;
            return;
        }
        // This is reached only when unbind runs again after a first successful call.
        throw new IllegalStateException(StringDecoder.decode("", ""));
    }
}
