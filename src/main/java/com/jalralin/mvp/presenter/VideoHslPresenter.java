/*
 * Edits the hue/saturation/lightness settings of one clip, chosen by an index passed in the
 * arguments. A flag in the arguments decides whether the clip comes from PipClipManager or from
 * MediaClipManager. toggleHsl swaps the clip's mask info for a fresh FilterProperty and back
 * again, but only while VideoHslFragment is open. resetChannel and clearHsl change the clip's HSL
 * arrays in place. Every change ends with editManager.stop(), and onResume turns filtering back
 * on.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import com.jalralin.instashot.common.ClipManager3;
import com.jalralin.instashot.common.PipClipManager;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.fragment.video.VideoHslFragment;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.PipItem;

import java.util.Arrays;
import java.util.List;

import app.crop2.FilterProperty;
import app.crop2.HslProperty;

import app.presenter.BasePresenter;
import app.mvp.view.EmptyView;
import app.util.AppLog;
import strings.StringDecoder;

public class VideoHslPresenter extends BasePresenter<EmptyView> {
    private final String tag = StringDecoder.decode("", "");
    /**
     * Stays -1 when the arguments are missing or lack the index.
     */
    private int clipIndex = -1;
    private VideoClip videoClip;
    private MediaPlayerWrapper editManager = MediaPlayerWrapper.getInstance();
    private MediaClipManager clipManager = MediaClipManager.getInstance(context);
    private ClipManager3 filterManager = ClipManager3.getInstance(context);
    /**
     * Holds the mask info taken off the clip while HSL is enabled, and is put back when it is
     * disabled.
     */
    private FilterProperty savedHsl;

    public VideoHslPresenter(EmptyView view) {
        super(view);
    }

    private int readClipIndex(Bundle args) {
        if (args != null) {
            return args.getInt(StringDecoder.decode("", ""), -1);
        }
        return -1;
    }

    private boolean readFromDraft(Bundle args) {
        if (args != null) {
            return args.getBoolean(StringDecoder.decode("", ""), false);
        }
        return false;
    }

    /**
     * Returns the eight colour arrays in a fixed order; Arrays.asList keeps the same array
     * references, so writes through them reach those arrays.
     */
    private List<float[]> toHslLists(HslProperty entity) {
        float[] red = entity.getRed();
        float[] orange = entity.getOrange();
        float[] yellow = entity.getYellow();
        float[] green = entity.getGreen();
        float[] cyan = entity.getAqua();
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

        // In draft mode the clip is the one held by the picture-in-picture item, or null if no
        // item exists at that index.
        if (readFromDraft(args)) {
            PipItem pipItem = PipClipManager.getInstance(context).getItemAt(clipIndex);
            videoClip = pipItem == null ? null : pipItem.getClip();
        } else {
            videoClip = clipManager.getClipAt(clipIndex);
        }

        AppLog.error(tag, StringDecoder.decode("", "") + clipManager.getClipCount()
                + StringDecoder.decode("", "") + clipIndex
                + StringDecoder.decode("", "") + videoClip);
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

    /**
     * Acts only when a clip exists and VideoHslFragment is in the view's activity stack.
     */
    public void toggleHsl(boolean enable) {
        if (videoClip == null) {
            return;
        }

        if (videoClip != null && view.hasActivity(VideoHslFragment.class)) {
            FilterProperty params;
            // Enabling saves the current mask info and installs a default FilterProperty.
            // Disabling restores savedHsl, which is null if enable never ran. The filter flag is
            // always set to the opposite of enable.
            if (enable) {
                savedHsl = videoClip.getMaskInfo();
                params = new FilterProperty();
            } else {
                params = savedHsl;
            }

            videoClip.setMaskInfo(params);
            editManager.setFilterEnabled(!enable);
            editManager.stop();
        }
    }

    /**
     * Only channels 0 to 2 are accepted, one index into each colour's three values, with defaults
     * 0, 1 and 1. For example, channel 1 sets index 1 of all eight colour arrays to 1.
     */
    public void resetChannel(int channel) {
        if (channel < 0 || channel >= 3) {
            return;
        }

        float[] val = new float[]{0F, 1F, 1F};
        if (videoClip == null) {
            return;
        }
        FilterProperty params = videoClip.getMaskInfo();
        for (float[] list : toHslLists(params.getHslProperty())) {
            list[channel] = val[channel];
        }

        editManager.stop();
    }

    /**
     * Unlike resetChannel, this delegates the reset to HslProperty.reset instead of writing values
     * itself.
     */
    public void clearHsl() {
        if (videoClip == null) {
            return;
        }
        FilterProperty params = videoClip.getMaskInfo();
        params.getHslProperty().reset();

        editManager.stop();
    }
}
