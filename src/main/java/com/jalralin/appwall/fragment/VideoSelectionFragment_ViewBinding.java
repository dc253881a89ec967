/*
 * Binds the single ViewPager2 of a VideoSelectionFragment's layout into its mViewPager field and
 * clears it again on unbind. The lookup throws IllegalStateException if the id is missing or is
 * not a ViewPager2, and a second unbind call throws as well.
 */
package com.jalralin.appwall.fragment;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

import butterknife.internal.Utils;

public class VideoSelectionFragment_ViewBinding implements Unbinder {
    private VideoSelectionFragment target;

    public VideoSelectionFragment_ViewBinding(VideoSelectionFragment target, View source) {
        this.target = target;

        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.aki, StringDecoder.decode("", ""), ViewPager2.class);
    }

    @Override
    public void unbind() {
        VideoSelectionFragment target = this.target;
        if (target == null)
            throw new IllegalStateException(StringDecoder.decode("", ""));
        this.target = null;

        target.mViewPager = null;
    }
}
