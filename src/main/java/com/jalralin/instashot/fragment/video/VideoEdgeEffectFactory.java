/*
 * RecyclerView edge-effect factory that creates a VideoEffectEdgeEffect for each requested edge
 * direction and gives it the callback set through setEffectListener. The listener is attached only
 * at creation, so an effect that already exists keeps the callback it was given.
 */
package com.jalralin.instashot.fragment.video;

import android.widget.EdgeEffect;

import androidx.recyclerview.widget.RecyclerView;

public class VideoEdgeEffectFactory extends RecyclerView.EdgeEffectFactory {
    private VideoEffectEdgeEffect.EdgeCallback effectListener;

    public void setEffectListener(VideoEffectEdgeEffect.EdgeCallback effectListener) {
        this.effectListener = effectListener;
    }

    @Override
    protected EdgeEffect createEdgeEffect(RecyclerView view, int direction) {
        VideoEffectEdgeEffect videoEffectEdgeEffect = new VideoEffectEdgeEffect(view, direction);
        videoEffectEdgeEffect.setListener(effectListener);
        return videoEffectEdgeEffect;
    }
}
