/*
 * Maps a frame's time info to the effect property used to render that frame, taken from the clip
 * that covers the frame's timestamp. When disabled it returns EffectProperty.DEFAULT, and when a
 * fixed clip is held it returns that clip's style without touching it. Otherwise it writes timing
 * values into the clip's style, copies the style into one static instance and returns that
 * instance, so each call overwrites what the previous call returned.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;

import com.jalralin.instashot.common.ClipItem;
import com.jalralin.instashot.common.ClipManager3;
import com.jalralin.instashot.common.TimelineManager;

import app.crop2.EffectProperty;

import render.FrameTimeInfo;

import strings.StringDecoder;

/**
 * 帧滤镜，用于提供画面滤镜属性
 */
public class FrameFilterProvider extends BaseFrameProvider<FrameTimeInfo, EffectProperty> {

    /**
     * Shared by every provider and every call to map, which either copies into it or resets it, so
     * a caller has to read the result before the next map call.
     */
    private static final EffectProperty EMPTY_FILTER = new EffectProperty();
    private static final String TAG = StringDecoder.decode("", "");

    private final TimelineManager mProjectManager;
    private final ClipManager3 mClipManager;
    private ClipItem mClip;
    private boolean mEnabled = true;

    public FrameFilterProvider(Context context) {
        mProjectManager = TimelineManager.getInstance(context);
        mClipManager = ClipManager3.getInstance(context);
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    @Override
    public EffectProperty map(FrameTimeInfo timeInfo) {
        if (!mEnabled) {
            return EffectProperty.DEFAULT;
        }

        ClipItem fixedClip = mClip;
        if (fixedClip != null) {
            return fixedClip.getTextStyle();
        }
        final ClipItem clip = mClipManager.getItemAtTime(timeInfo.timestamp);
        if (clip != null) {
            // Times are divided by 1E6, so a timestamp of 2,500,000 is stored as 2.5.
            clip.getTextStyle().setFrameTime(timeInfo.timestamp / 1E6f);
            clip.getTextStyle().setRelativeTime((timeInfo.timestamp - clip.getTimelineStart()) / 1E6f);
            // Fraction of the clip already played: start 1,000,000, duration 4,000,000 and
            // timestamp 3,000,000 give 2,000,000 / 4,000,000 = 0.5.
            clip.getTextStyle().setDuration((timeInfo.timestamp - clip.getTimelineStart()) * 1.0f / clip.getDuration());
            clip.getTextStyle().setSpeed(clip.getTimelineStart() / 1E6f);
            clip.getTextStyle().setVolume(clip.getTimelineEnd() / 1E6f);
        }
        EffectProperty filter = EMPTY_FILTER;
        if (clip != null) {
            filter.copyFrom(clip.getTextStyle());
        } else {
            // With no clip at this time the shared instance is reset, so no earlier clip's values
            // leak into this frame.
            filter.reset();
        }
        return EMPTY_FILTER;
    }
}
