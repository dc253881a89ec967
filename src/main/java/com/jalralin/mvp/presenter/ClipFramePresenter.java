/*
 * Maps a playback position to the effect properties of the effect clip active at that time,
 * filling in timing values in seconds and as a fraction of the clip's length. Each call copies the
 * result into one static EffectProperty shared by every instance, or resets it when no clip is
 * found, and returns that same object.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;

import com.jalralin.instashot.common.EffectClipManager;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.videoengine.EffectClip;

import app.compositor.PositionInfo;

import app.crop2.EffectProperty;

public class ClipFramePresenter extends Mapper<PositionInfo,EffectProperty> {
    private static final EffectProperty EMPTY_FRAME = new EffectProperty();
    private final MediaClipManager sizeProvider;
    private final EffectClipManager clipManager;
    private EffectClip clipInfo;
    private boolean enabled = true;


    public ClipFramePresenter(Context context) {
        sizeProvider = MediaClipManager.getInstance(context);
        clipManager = EffectClipManager.getInstance(context);
    }


    @Override
    public EffectProperty map(PositionInfo poisition) {
        // When disabled, no clip lookup happens and EffectProperty.DEFAULT is returned instead of
        // the shared frame.
        if (!enabled)
            return EffectProperty.DEFAULT;
        if (clipInfo!=null)
            return clipInfo.getTextStyle();
        // This local shadows the field, so the lookup result here never changes the field.
        EffectClip clipInfo = clipManager.getClipAtTime(poisition.revisePositionUs);
        if (clipInfo!=null) {
            clipInfo.getTextStyle().setFrameTime(poisition.revisePositionUs / 1000_000f);
            clipInfo.getTextStyle().setRelativeTime((poisition.revisePositionUs
                    - clipInfo.getStartTime()) / 1000_000f);
            // Example: position 3,500,000 µs in a clip starting at 2,000,000 µs and lasting
            // 3,000,000 µs gives relative time 1.5 s and a fraction of 0.5.
            clipInfo.getTextStyle().setDuration((poisition.revisePositionUs
                    - clipInfo.getStartTime()) * 1.0f / clipInfo.getDuration());
            clipInfo.getTextStyle().setSpeed(clipInfo.getStartTime() / 1000_000f);
            clipInfo.getTextStyle().setVolume(clipInfo.getEndTime() / 1000_000f);
        }
        // The static frame is mutated in place, so a caller holding an earlier result sees it
        // replaced by the next call.
        EffectProperty frame = EMPTY_FRAME;
        if (clipInfo!=null)
            frame.copyFrom(clipInfo.getTextStyle());
        else frame.reset();
        return EMPTY_FRAME;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
