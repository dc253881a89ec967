/*
 * Links one clip's eight per-colour HSL channel arrays to slider positions, for one of three
 * channel types chosen when the screen is created. onCreate reads the type, index and a flag from
 * the extras. It takes the clip either from the picture-in-picture list or from the timeline, then
 * pushes each channel's current value to the view through applyCurves. setCurveValue goes the
 * other way: it converts a slider value with SpeedMapper, writes it into slot `type` of the
 * matching channel array, then stops the player from MediaPlayerWrapper.getInstance(). Both
 * directions go through toCurvePoints and the same type field, so type must be 0, 1 or 2 for
 * either one to act.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import app.presenter.BasePresenter;
import app.mvp.view.PipView;
import app.util.AppLog;
import app.util2.SpeedMapper;

import com.jalralin.instashot.common.PipClipManager;
import com.jalralin.instashot.common.TimelineManager;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.instashot.videoengine.PipItem;

import strings.StringDecoder;

import java.util.Arrays;
import java.util.List;

public class CurvePresenter extends BasePresenter<PipView> {
    private final String tag = StringDecoder.decode("", "");
    /**
     * Stays -1 when the extras lack the key, and then neither setCurveValue nor applyCurves
     * changes anything, because each of their branches needs 0, 1 or 2.
     */
    private int type = -1;
    /**
     * -1 when the extras are null or lack the key; the lookups in onCreate then receive -1.
     */
    private int index = -1;
    /**
     * May stay null when the lookup in onCreate finds nothing, so each method that reads it checks
     * for null first.
     */
    private VideoClip2 clip;
    private SpeedMapper curveUtil = new SpeedMapper();
    private MediaPlayerWrapper player = MediaPlayerWrapper.getInstance();
    private TimelineManager clipManager = TimelineManager.getInstance(this.context);

    public CurvePresenter(PipView view) {
        super(view);
    }

    private int readIndex(Bundle data) {
        // A null bundle or a missing key gives -1 rather than an exception.
        return data != null ? data.getInt(StringDecoder.decode("", ""), -1) : -1;
    }

    private boolean readFlag(Bundle data) {
        // A null bundle counts as false, which sends onCreate down the timeline branch.
        return data != null && data.getBoolean(StringDecoder.decode("", ""), false);
    }

    private int readType(Bundle data) {
        return data != null ? data.getInt(StringDecoder.decode("", ""), -1) : -1;
    }

    /**
     * Puts the colour arrays in a fixed order, red first and magenta last, so list position i (0
     * to 7) is the slider index used by setCurveValue and applyCurves. Arrays.asList gives a
     * fixed-size list backed by this outer array and does not copy the inner arrays.
     */
    private List<float[]> toCurvePoints(jp.co.cyberagent.android.gpuimage.entity.HslSettings settings) {

        float[][] v = new float[][]{
                settings.getRed(),
                settings.getOrange(),
                settings.getYellow(),
                settings.getGreen(),
                settings.getCyan(),
                settings.getBlue(),
                settings.getPurple(),
                settings.getMagenta()
        };
        return Arrays.asList(v);
    }

    @Override
    public String getLogTag() {
        return tag;
    }

    @Override
    public void onCreate(Intent intent, Bundle extras, Bundle savedInstanceState) {
        super.onCreate(intent, extras, savedInstanceState);
        this.type = readType(extras);
        this.index = readIndex(extras);
        boolean pipFlag = readFlag(extras);
        VideoClip2 videoClip = null;
        // The flag picks the source: the base clip of the picture-in-picture item at index, or the
        // timeline clip at the same index.
        if (pipFlag) {
            PipItem pipClip = PipClipManager.getInstance(this.context).getItemAt(this.index);
            if (pipClip != null) {
                videoClip = pipClip.getBaseClip();
            }
        } else {
            videoClip = this.clipManager.getClip(this.index);
        }
        this.clip = videoClip;
        AppLog.error(this.tag, StringDecoder.decode("", "") + this.clipManager.getClipCount() + StringDecoder.decode("", "") + this.index + StringDecoder.decode("", "") + this.clip);
        // Sliders are filled as soon as the clip is resolved; applyCurves does nothing if the clip
        // is null.
        this.applyCurves();
    }

    public void setCurveValue(int index, int value) {
        // -100 is the marker for "no conversion happened" and survives only when type is not 0, 1
        // or 2. Only type 0 passes the colour index to the mapper.
        float realValue = -100.0F;
        if (this.type == 0) {
            realValue = this.curveUtil.toClipRate(value, index);
        } else if (this.type == 1) {
            realValue = this.curveUtil.toRatio(value);
        } else if (this.type == 2) {
            realValue = this.curveUtil.toSpeedLogged(value);
        }

        if (realValue != -100.0F && this.clip != null) {
            List<float[]> curves = this.toCurvePoints(this.clip.getMaskParams().getHsl());
            // A colour index outside 0..7, or a channel array whose length is not 3, leaves the
            // values alone, yet the player is still stopped below. For example, type 1 with index
            // 2 writes the converted ratio into the yellow array at slot 1.
            if (index >= 0 && index < curves.size()) {
                float[] curveData = curves.get(index);
                if (curveData != null && curveData.length == 3) {
                    curveData[this.type] = realValue;
                }
            }

            this.player.stop();
        }
    }

    public void applyCurves() {
        if (this.clip != null) {
            List<float[]> curves = this.toCurvePoints(this.clip.getMaskParams().getHsl());

            for (int i = 0; i < curves.size(); ++i) {
                float[] curveData = curves.get(i);
                if (curveData != null && curveData.length == 3) {
                    // A progress of -1, whether from an unmatched type or returned by the mapper,
                    // is never sent to the view.
                    int progress = -1;

                    if (this.type == 0) {
                        progress = this.curveUtil.toPixels(curveData[0], i);
                    } else if (this.type == 1) {
                        progress = this.curveUtil.toProgressOffset(curveData[1]);
                    } else if (this.type == 2) {
                        progress = this.curveUtil.toProgress(curveData[2]);
                    }

                    if (progress != -1) {
                        this.view.setSliderProgress(i, progress);
                    }
                }
            }

        }
    }

    /**
     * Only pauses; unlike setCurveValue it does not stop the player.
     */
    public void pausePlayer() {
        if (this.player != null) {
            this.player.pause();
        }

    }
}
