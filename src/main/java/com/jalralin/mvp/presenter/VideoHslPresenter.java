package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import com.jalralin.instashot.common.ClipManager3;
import com.jalralin.instashot.common.PipClipManager;
import com.jalralin.instashot.common.TimelineManager;
import com.jalralin.instashot.fragment.video.VideoHslFragment;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.instashot.videoengine.PipItem;

import java.util.Arrays;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.entity.HslSettings;
import jp.co.cyberagent.android.gpuimage.entity.ImageAdjustment;

import app.presenter.BasePresenter;
import app.mvp.view.EmptyView;
import app.util.AppLog;

public class VideoHslPresenter extends BasePresenter<EmptyView> {
    private final String tag = mk.a_2.a("", "");
    private int clipIndex = -1;
    private VideoClip2 videoClip;
    private MediaPlayerWrapper editManager = MediaPlayerWrapper.getInstance();
    private TimelineManager clipManager = TimelineManager.getInstance(context);
    private ClipManager3 filterManager = ClipManager3.getInstance(context);
    private ImageAdjustment savedHsl;

    public VideoHslPresenter(EmptyView view) {
        super(view);
    }

    private int readClipIndex(Bundle args) {
        if (args != null) {
            return args.getInt(mk.a_2.a("", ""), -1);
        }
        return -1;
    }

    private boolean readFromDraft(Bundle args) {
        if (args != null) {
            return args.getBoolean(mk.a_2.a("", ""), false);
        }
        return false;
    }

    private List<float[]> toHslLists(HslSettings entity) {
        float[] red = entity.getRed();
        float[] orange = entity.getOrange();
        float[] yellow = entity.getYellow();
        float[] green = entity.getGreen();
        float[] cyan = entity.getCyan();
        float[] blue = entity.getBlue();
        float[] purple = entity.getPurple();
        float[] magenta = entity.getMagenta();
        return Arrays.asList(red, orange, yellow, green, cyan, blue, purple, magenta);
    }

    @Override
    public void onResume() {
        super.onResume();
        editManager.setFilterEnabled(true);
    }

    @Override
    public String getLogTag() {
        return tag;
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle state) {
        super.onCreate(intent, args, state);
        clipIndex = readClipIndex(args);

        if (readFromDraft(args)) {
            PipItem pipItem = PipClipManager.getInstance(context).getItemAt(clipIndex);
            videoClip = pipItem == null ? null : pipItem.getClip();
        } else {
            videoClip = clipManager.getClip(clipIndex);
        }

        AppLog.error(tag, mk.a_2.a("", "") + clipManager.getClipCount()
                + mk.a_2.a("", "") + clipIndex
                + mk.a_2.a("", "") + videoClip);
    }

    public boolean isHslSupported() {
        return true;
    }

    public void openPanel() {
        if (!isHslSupported()) {
            clearHsl();
        }

        view.startActivity(VideoHslFragment.class);
    }

    public void toggleHsl(boolean enable) {
        if (videoClip == null) {
            return;
        }

        if (videoClip != null && view.hasActivity(VideoHslFragment.class)) {
            ImageAdjustment params;
            if (enable) {
                savedHsl = videoClip.getMaskParams();
                params = new ImageAdjustment();
            } else {
                params = savedHsl;
            }

            videoClip.setMaskParams(params);
            editManager.setFilterEnabled(!enable);
            editManager.stop();
        }
    }

    public void resetChannel(int channel) {
        if (channel < 0 || channel >= 3) {
            return;
        }

        float[] val = new float[]{0F, 1F, 1F};
        if (videoClip == null) {
            return;
        }
        ImageAdjustment params = videoClip.getMaskParams();
        for (float[] list : toHslLists(params.getHsl())) {
            list[channel] = val[channel];
        }

        editManager.stop();
    }

    public void clearHsl() {
        if (videoClip == null) {
            return;
        }
        ImageAdjustment params = videoClip.getMaskParams();
        params.getHsl().reset();

        editManager.stop();
    }
}
