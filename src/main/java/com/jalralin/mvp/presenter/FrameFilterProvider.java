package com.jalralin.mvp.presenter;

import android.content.Context;

import com.jalralin.instashot.common.ClipItem;
import com.jalralin.instashot.common.ClipManager3;
import com.jalralin.instashot.common.TimelineManager;

import jp.co.cyberagent.android.gpuimage.entity.TextConfig;

import render.FrameTimeInfo;

import strings.StringDecoder;

/**
 * 帧滤镜，用于提供画面滤镜属性
 */
public class FrameFilterProvider extends BaseFrameProvider<FrameTimeInfo, TextConfig> {

    private static final TextConfig EMPTY_FILTER = new TextConfig();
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
    public TextConfig map(FrameTimeInfo timeInfo) {
        if (!mEnabled) {
            return TextConfig.DEFAULT;
        }

        ClipItem fixedClip = mClip;
        if (fixedClip != null) {
            return fixedClip.getTextStyle();
        }
        final ClipItem clip = mClipManager.getItemAtTime(timeInfo.timestamp);
        if (clip != null) {
            clip.getTextStyle().setFrameTime(timeInfo.timestamp / 1E6f);
            clip.getTextStyle().setRelativeTime((timeInfo.timestamp - clip.getTimelineStart()) / 1E6f);
            clip.getTextStyle().setProgress((timeInfo.timestamp - clip.getTimelineStart()) * 1.0f / clip.getDuration());
            clip.getTextStyle().setStartTime(clip.getTimelineStart() / 1E6f);
            clip.getTextStyle().setEndTime(clip.getTimelineEnd() / 1E6f);
        }
        TextConfig filter = EMPTY_FILTER;
        if (clip != null) {
            filter.copyFrom(clip.getTextStyle());
        } else {
            filter.reset();
        }
        return EMPTY_FILTER;
    }
}
