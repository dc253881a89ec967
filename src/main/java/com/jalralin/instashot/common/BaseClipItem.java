package com.jalralin.instashot.common;

import android.opengl.Matrix;

import com.jalralin.instashot.videoengine.ClipRangeHelper;
import com.jalralin.instashot.videoengine.VideoClip;

/**
 * A clip of the main track held by MediaClipManager: a VideoClip that trims itself through
 * ClipRangeHelper and fits its media into the canvas ratio.
 */
public class BaseClipItem extends VideoClip {
    private final ClipRangeHelper rangeHelper;

    public BaseClipItem() {
        this(null);
    }

    public BaseClipItem(VideoClip source) {
        super(source);
        rangeHelper = new ClipRangeHelper(this);
    }

    public VideoClip toBaseClip() {
        return new VideoClip(this);
    }

    public boolean setTimeRange(long startTime, long endTime) {
        return rangeHelper.setTrimRange(startTime, endTime);
    }

    public void applyClip(VideoClip clip) {
        float prevRatio = getMediaAspectRatio();
        copyTimingFrom(clip);
        if (Math.abs(prevRatio - getMediaAspectRatio()) > 0.01f) {
            updateDisplayMatrix();
        }
    }

    public void updateDisplayMatrix() {
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        float mediaRatio = getMediaAspectRatio();
        float canvasRatio = getScale();
        if (mediaRatio > 0 && canvasRatio > 0 && !Float.isInfinite(mediaRatio)) {
            if (mediaRatio > canvasRatio) {
                Matrix.scaleM(matrix, 0, 1f, canvasRatio / mediaRatio, 1f);
            } else {
                Matrix.scaleM(matrix, 0, mediaRatio / canvasRatio, 1f, 1f);
            }
        }
        setViewMatrix(matrix);
    }
}
