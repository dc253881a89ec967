/*
 * Binds the seven views of TemplateDetailFragment by resource ID at construction and clears them
 * on unbind. Each lookup is a required one, so a missing view, or one of the wrong type for the
 * typed lookups, fails at bind time instead of later as a null.
 */
package com.torsavia.slideshow.edit;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.jalralin.instashot.widget.CircularProgressView;
import com.google.android.exoplayer2.ui.PlayerView;

import strings.StringDecoder;

import slideshow.videomaker.music.photoslideshow.R;

import butterknife.internal.Utils;

public class TemplateDetailFragment_ViewBinding implements Unbinder {
    private TemplateDetailFragment target;

    public TemplateDetailFragment_ViewBinding(TemplateDetailFragment target, View source) {
        this.target = target;

        target.videoGroup = Utils.findRequiredView(source, R.id.aiv, StringDecoder.decode("", ""));
        target.mVideoView = Utils.findRequiredViewAsType(source, R.id.aiy, StringDecoder.decode("", ""), PlayerView.class);
        target.videoPriviewProgress = Utils.findRequiredView(source, R.id.aix, StringDecoder.decode("", ""));
        target.videoPreview = Utils.findRequiredViewAsType(source, R.id.aiw, StringDecoder.decode("", ""), ImageView.class);
        target.downloadView = Utils.findRequiredView(source, R.id.m6, StringDecoder.decode("", ""));
        target.downloadingProgress = Utils.findRequiredViewAsType(source, R.id.m8, StringDecoder.decode("", ""), CircularProgressView.class);
        target.tvProgress = Utils.findRequiredViewAsType(source, R.id.agx, StringDecoder.decode("", ""), TextView.class);
    }

    /**
     * The first call clears target before nulling the fields, so a second unbind finds it null and
     * throws rather than clearing twice.
     */
    @Override
    public void unbind() {
        TemplateDetailFragment target = this.target;
        if (target == null)
            throw new IllegalStateException(StringDecoder.decode("", ""));
        this.target = null;

        target.videoGroup = null;
        target.mVideoView = null;
        target.videoPriviewProgress = null;
        target.videoPreview = null;
        target.downloadView = null;
        target.downloadingProgress = null;
        target.tvProgress = null;
    }
}
