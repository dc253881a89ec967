/*
 * Edits hue, saturation or lightness for eight colour bands of a main or picture-in-picture clip.
 * The tab position from the arguments chooses which of the three values in each band's array is
 * edited. onHslChanged converts a slider progress through HslValueConverter into a value, writes
 * it into the array returned by the clip's HslProperty, and refreshes the player. applyHslToPlayer
 * converts the stored values back into slider positions on the view.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import app.crop2.HslProperty;
import app.util.Logger;
import app.util3.HslValueConverter;

import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.common.PipClipManager;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.PipItem;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import app.mvp.view2.TextEditView2;
import presenter.BasePresenter;

/**
 * 色相饱和度
 */
public class VideoHslDetailPresenter extends BasePresenter<TextEditView2> {

    private final String TAG = "VideoHslDetailPresenter";

    /**
     * Stays -1 when the argument is missing, in which case both conversion paths do nothing;
     * otherwise it doubles as the index into each band's array.
     */
    private int tabPosition = -1;

    private int clipIndex = -1;
    private HslValueConverter hslCalculator;
    private MediaClipManager clipManager;
    private MediaPlayerWrapper player;
    private VideoClip editingClip;

    public VideoHslDetailPresenter(TextEditView2 view) {
        super(view);
        hslCalculator = new HslValueConverter();
        player = MediaPlayerWrapper.getInstance();
        clipManager = MediaClipManager.getInstance(context);
    }

    private int getSelectedClipIndex(Bundle bundle) {
        return bundle == null ? -1 : bundle.getInt("Key.Selected.Clip.Index", -1);
    }

    private boolean isPipHsl(Bundle bundle) {
        return bundle != null && bundle.getBoolean("Key.Is.Pip.Hsl", false);
    }

    private int getTabPosition(Bundle bundle) {
        return bundle == null ? -1 : bundle.getInt("Key.Tab.Position", -1);
    }

    /**
     * The order here sets the colour index shared by textColor in onHslChanged and the slider
     * index in applyHslToPlayer.
     */
    private List<float[]> getHslValues(HslProperty property) {
        return Arrays.asList(
                property.getRed(),
                property.getOrange(),
                property.getYellow(),
                property.getGreen(),
                property.getAqua(),
                property.getBlue(),
                property.getPurple(),
                property.getMagenta());
    }

    @Override
    public String getPresenterTag() {
        return TAG;
    }

    @Override
    public void processCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.processCreate(intent, args, savedInstanceState);

        tabPosition = getTabPosition(args);

        clipIndex = getSelectedClipIndex(args);

        // For picture-in-picture, Optional turns a missing item into null. editingClip may
        // therefore be null, and the methods below then return early.
        editingClip = isPipHsl(args)
                ? Optional.ofNullable(PipClipManager.getInstance(context).getItemAt(clipIndex)).map(PipItem::getClip).orElse(null)
                : clipManager.getClipAt(clipIndex);

        Logger.error(TAG, "clipSize=" + clipManager.getClipCount() + ", editedClipIndex=" + clipIndex + ", editingMediaClip=" + editingClip);

        // Sets the sliders from the clip's current values as soon as the clip is known.
        applyHslToPlayer();
    }

    public void onHslChanged(int textColor, int progress) {
        // -100 marks "no value": it stays so for a tab outside 0 to 2. A converter result of
        // exactly -100 is also treated as no change.
        float rawValue = -100;
        if (tabPosition == 0) {
            rawValue = hslCalculator.valueForMode(progress, textColor);
        } else if (tabPosition == 1) {
            rawValue = hslCalculator.toRatio(progress);
        } else if (tabPosition == 2) {
            rawValue = hslCalculator.progressToScale(progress);
        }
        if (rawValue == -100) {
            return;
        }

        if (editingClip == null) {
            return;
        }

        List<float[]> params = getHslValues(editingClip.getMaskInfo().getHslProperty());
        // A band index outside the eight bands, or an array not of length 3, is ignored, but the
        // player is still refreshed.
        if (textColor >= 0 && textColor < params.size()) {
            float[] ranges = params.get(textColor);
            if (ranges != null && ranges.length == 3) {
                /**
                 * ranges[0] 色相
                 * ranges[1] 饱和度
                 * ranges[2] 明度
                 */
                ranges[tabPosition] = rawValue;
            }
        }
        player.refresh();
    }

    /**
     * 根据当前片段的Hsl参数刷新界面上的进度
     */
    public void applyHslToPlayer() {
        if (editingClip == null) {
            return;
        }

        List<float[]> params = getHslValues(editingClip.getMaskInfo().getHslProperty());
        for (int i = 0; i < params.size(); i++) {
            float[] ranges = params.get(i);
            if (ranges == null || ranges.length != 3) {
                continue;
            }
            // -1 marks a tab outside 0 to 2, so no slider is updated.
            int progress = -1;
            if (tabPosition == 0) {
                progress = hslCalculator.toAmountForMode(ranges[0], i);
            } else if (tabPosition == 1) {
                progress = hslCalculator.toProgressOffset(ranges[1]);
            } else if (tabPosition == 2) {
                progress = hslCalculator.progressToOffset(ranges[2]);
            }

            if (progress != -1) {
                view.setSliderProgress(i, progress);
            }
        }
    }

    public void pausePlayer() {
        if (player != null) {
            player.pause();
        }
    }

}
