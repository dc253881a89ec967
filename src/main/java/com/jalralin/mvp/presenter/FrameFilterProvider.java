package com.jalralin.mvp.presenter;

import android.content.Context;

import com.jalralin.instashot.common.ClipItem;
import com.jalralin.instashot.common.ClipManager;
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
    private final ClipManager mClipManager;
    private ClipItem mClip;
    private boolean mEnabled = true;

    public FrameFilterProvider(Context context) {
        mProjectManager = TimelineManager.getInstance(context);
        mClipManager = ClipManager.getInstance(context);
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
            return fixedClip.getFrameProperty();
        }
        final ClipItem clip = mClipManager.getItemAtTime(timeInfo.startTime);
        if (clip != null) {
            clip.getFrameProperty().B(timeInfo.startTime / 1E6f);
            clip.getFrameProperty().G((timeInfo.startTime - clip.getStartTime()) / 1E6f);
            clip.getFrameProperty().F((timeInfo.startTime - clip.getStartTime()) * 1.0f / clip.getDuration());
            clip.getFrameProperty().H(clip.getStartTime() / 1E6f);
            clip.getFrameProperty().A(clip.getEndTime() / 1E6f);
        }
        TextConfig filter = EMPTY_FILTER;
        if (clip != null) {
            filter.c(clip.getFrameProperty());
        } else {
            filter.reset();
        }
        return EMPTY_FILTER;
    }
}
