/*
 * Butter Knife binder for MusicCutFragment. The constructor finds each bound view in the source
 * view by id and stores it in the fragment's fields, and unbind clears those fields and the stored
 * target. Both methods cover the same fifteen fields.
 */
package com.torsavia.slideshow.edit;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.jalralin.instashot.widget.AudioCutSeekBar;
import com.fenmelio.android.verticalslidevar.AdsorptionSeekBar;

import strings.StringDecoder;

import slideshow.videomaker.music.photoslideshow.R;

import butterknife.internal.Utils;

public class MusicCutFragment_ViewBinding implements Unbinder {
    private MusicCutFragment target;

    /**
     * Utils.findRequiredView and findRequiredViewAsType throw if an id is missing or the view has
     * the wrong type. The third argument is the description used in that error.
     */
    public MusicCutFragment_ViewBinding(MusicCutFragment target, View source) {
        this.target = target;

        target.viewEditAudioMask = Utils.findRequiredView(source, R.id.ajq, StringDecoder.decode("", ""));
        target.btnApply = Utils.findRequiredView(source, R.id.fw, StringDecoder.decode("", ""));
        target.tvAudioName = Utils.findRequiredViewAsType(source, R.id.ahe, StringDecoder.decode("", ""), TextView.class);
        target.tvStartTime = Utils.findRequiredViewAsType(source, R.id.ai5, StringDecoder.decode("", ""), TextView.class);
        target.tvSelectedTime = Utils.findRequiredViewAsType(source, R.id.ai4, StringDecoder.decode("", ""), TextView.class);
        target.tvEndTime = Utils.findRequiredViewAsType(source, R.id.ahj, StringDecoder.decode("", ""), TextView.class);
        target.mAudioCutSeekBar = Utils.findRequiredViewAsType(source, R.id.db, StringDecoder.decode("", ""), AudioCutSeekBar.class);
        target.imgVolume = Utils.findRequiredViewAsType(source, R.id.uy, StringDecoder.decode("", ""), ImageView.class);
        target.seekbarVolume = Utils.findRequiredViewAsType(source, R.id.a9a, StringDecoder.decode("", ""), AdsorptionSeekBar.class);
        target.tvVolume = Utils.findRequiredViewAsType(source, R.id.ai8, StringDecoder.decode("", ""), TextView.class);
        target.seekbarFadeIn = Utils.findRequiredViewAsType(source, R.id.a98, StringDecoder.decode("", ""), SeekBar.class);
        target.tvFadeIn = Utils.findRequiredViewAsType(source, R.id.ahk, StringDecoder.decode("", ""), TextView.class);
        target.seekbarFadeOut = Utils.findRequiredViewAsType(source, R.id.a99, StringDecoder.decode("", ""), SeekBar.class);
        target.tvFadeOut = Utils.findRequiredViewAsType(source, R.id.ahl, StringDecoder.decode("", ""), TextView.class);
        target.loadingView = Utils.findRequiredView(source, R.id.yj, StringDecoder.decode("", ""));
    }

    /**
     * target is cleared before the fields, so a second call throws IllegalStateException. Nulled
     * fields let the fragment's null checks, such as in updatePlayProgress and setAudioClip, skip
     * work after unbinding.
     */
    @Override
    public void unbind() {
        MusicCutFragment target = this.target;
        if (target == null)
            throw new IllegalStateException(StringDecoder.decode("", ""));
        this.target = null;

        target.viewEditAudioMask = null;
        target.btnApply = null;
        target.tvAudioName = null;
        target.tvStartTime = null;
        target.tvSelectedTime = null;
        target.tvEndTime = null;
        target.mAudioCutSeekBar = null;
        target.imgVolume = null;
        target.seekbarVolume = null;
        target.tvVolume = null;
        target.seekbarFadeIn = null;
        target.tvFadeIn = null;
        target.seekbarFadeOut = null;
        target.tvFadeOut = null;
        target.loadingView = null;
    }
}
