/*
 * Builds an editable VideoClip from media info, keeps its trim range through a ClipRangeHelper,
 * and maintains the model and view matrices that place it on the canvas. fromMediaClip sets the
 * source, the time range, the canvas ratio in scale, and the orientation, and then calls
 * updateMatrix. updateMatrix compares getDisplayRatio with scale to get the per-axis scale
 * factors. scaleBy, moveBy, moveByScaled and updateDisplayMatrix then change modelMatrix in place,
 * and the opacity field serves as the running zoom multiplier that applyScaleFactors writes into
 * transitionInfo. Both matrix rebuilds swap their results under a lock on VideoClip.class.
 */
package com.jalralin.instashot.common;

import android.content.Context;

import com.jalralin.instashot.videoengine.ClipRangeHelper;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.ClipState;
import com.jalralin.mvp.presenter.PlayerHelper;

import app.util3.FileUtils;
import app.util3.SeekBarScale;
import app.util2.PreferenceHelper;
import app.util.MatrixUtil;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class EditableClip extends VideoClip {
    /**
     * Bound to this clip; setMediaSource and setTimeRange both route their bounds and trim work
     * through it.
     */
    private final ClipRangeHelper clipRenderer = new ClipRangeHelper(this);

    public EditableClip() {
        this(null);
    }

    public EditableClip(VideoClip clip) {
        super(clip);
    }

    /**
     * Only the media info of the given clip is used; its timing and matrices are not carried over
     * to the new clip.
     */
    public static EditableClip fromClip(VideoClip clip) {
        ClipState info = clip.getMediaInfo();
        return fromMediaClip(info);
    }

    public static EditableClip fromMediaClip(ClipState info) {
        // Animated media has its duration and scaleX overwritten to 9999.9f on the passed info
        // object itself, so the caller's ClipState changes too.
        if (info.isAnimated()) {
            info.setDuration(9999.9f);
            info.setScaleX(9999.9f);
        }

        EditableClip clip = new EditableClip();
        clip.setMediaSource(info);

        // A blank placeholder path marks the clip as flipped, and the animated branch below reads
        // that flag to pick its length.
        if (ClipPathFetcher.isBlankClipPath(info.getFilePath())) {
            clip.setFlipped(true);
        }

        if (info.isAnimated()) {
            // A flipped clip gets 3,000,000 µs, so its range becomes start to start + 3,000,000;
            // any other animated clip uses the stored image duration preference.
            long duration = clip.isFlipped() ? TimeUnit.SECONDS.toMicros(3) :
                    PreferenceHelper.getImageClipDuration();
            clip.setTimeRange(clip.getStartTime(), clip.getStartTime() + duration);
        }

        // scale must hold the width-to-height ratio, and orientation must be set, before
        // updateMatrix reads them; 1920×1080 media gives a scale of about 1.778.
        clip.setScale((float) info.getWidth() / info.getHeight());
        clip.setOrientation(7);
        clip.setLayerIndex(-1);
        clip.updateMatrix();

        ClipRangeHelper.normalizeClipProgress(clip);
        return clip;
    }

    /**
     * Example: scaleX 0.5 at opacity 1.2 stores 2 × 0.5 × 1.2 = 1.2 in transitionInfo.scaleX.
     */
    private void applyScaleFactors(float scaleX, float scaleY) {
        transitionInfo.scaleX = 2 * scaleX * opacity;
        transitionInfo.scaleY = 2 * scaleY * opacity;
    }

    /**
     * blendMode is the rotation angle that updateMatrix applies, so at 90 or 270 the media width
     * and height are swapped before the crop ratio is taken.
     */
    public float getDisplayRatio() {
        if (blendMode % 180 == 0) {
            return cropInfo.getScaledRatio(getMediaWidth(), getMediaHeight());
        } else {
            return cropInfo.getScaledRatio(getMediaHeight(), getMediaWidth());
        }
    }

    /**
     * The factor on the wider side is shrunk so that the display ratio fits inside scale. Example:
     * display ratio 1.0 on scale 1.778 gives {0.5625, 1}, and ratio 2 on scale 1 gives {1, 0.5};
     * ratios within 0.01 of each other give {1, 1}.
     */
    public float[] getScaleFactors() {
        float scaleX, scaleY;
        double displayRatio = getDisplayRatio();
        if (displayRatio < scale) {
            scaleX = (float) (displayRatio / scale);
            scaleY = 1f;
        } else {
            scaleY = (float) (scale / displayRatio);
            scaleX = 1f;
        }

        if (Math.abs(displayRatio - scale) <= 0.01f) {
            scaleX = 1f;
            scaleY = 1f;
        }

        return new float[]{scaleX, scaleY};
    }

    /**
     * The media info is cloned rather than shared, and the copy gets its own ClipRangeHelper from
     * its field initializer.
     */
    public EditableClip copyClip() {
        EditableClip clip = new EditableClip();
        clip.setMediaInfo(mediaInfo.clone());
        clip.copyFields(this, false);
        return clip;
    }

    /**
     * Doubles both deltas and negates y, so dx 0.1 and dy 0.1 translate by (0.2, -0.2); moveBy
     * applies its deltas unchanged.
     */
    public void moveByScaled(float dx, float dy) {
        MatrixUtil.translate(modelMatrix, 2 * dx, -2 * dy, 0f);
    }

    /**
     * Returns without changes if the blank image file cannot be created or the PIP clip cannot be
     * built; otherwise it applies the new clip with this clip's crop.
     */
    public void applyScreenCapture(Context context) {
        ClipPathFetcher pathFetcher = new ClipPathFetcher();
        String blankImagePath = pathFetcher.createDefaultBlankImage(context);
        if (!FileUtils.exists(blankImagePath)) return;

        float ratio = (float) getMediaWidth() / getMediaHeight();
        VideoClip clip = PlayerHelper.createClipForPip(context, ratio);
        if (clip == null) return;

        // 提供裁剪 copy
        clip.getCropInfo().copyFrom(getCropInfo());
        applyClip(clip);
    }

    /**
     * Whether the clip can be played: its media file exists, as checked after applyScreenCapture.
     */
    public boolean isValid() {
        return getMediaInfo() != null && FileUtils.exists(getMediaInfo().getFilePath());
    }

    /**
     * The display ratio is read before the timing copy so that the old and new ratios can be
     * compared afterwards.
     */
    public void applyClip(VideoClip clip) {
        float displayRatio = getDisplayRatio();

        copyTimingFrom(clip);

        boolean clipFlipped = isFlipped();
        ClipState mediaInfo = clip.getMediaInfo();
        String clipPath = mediaInfo.getFilePath();
        if (ClipPathFetcher.isBlankClipPath(clipPath)) setFlipped(true);

        // The matrix is rebuilt when the clip was already flipped before, or when it is still
        // unflipped and its ratio moved by more than 0.01, for example from 1.0 to 1.5.
        if ((!isFlipped() && Math.abs(displayRatio - getDisplayRatio()) > 0.01f) || clipFlipped) {
            updateDisplayMatrix();
        }
    }

    /**
     * Multiplies the zoom held in opacity, then translates by minus the mapped origin, scales, and
     * translates back, so the scale pivots on the clip's current position. transitionInfo gets the
     * plain getScaleFactors times the new opacity, without any fit scale.
     */
    public void scaleBy(float scale) {
        opacity *= scale;
        float[] origin = getMappedOrigin();
        float[] scaleFactors = getScaleFactors();
        MatrixUtil.translate(modelMatrix, -origin[0], -origin[1], 0f);
        MatrixUtil.scale(modelMatrix, scale, scale, 1f);
        MatrixUtil.translate(modelMatrix, origin[0], origin[1], 0f);
        applyScaleFactors(scaleFactors[0], scaleFactors[1]);
    }

    public void moveBy(float dx, float dy) {
        MatrixUtil.translate(modelMatrix, dx, dy, 0f);
    }

    public VideoClip toBaseClip() {
        return new VideoClip(this);
    }

    /**
     * Maps the model centre (0, 0) through modelMatrix, which gives the clip's current position.
     */
    public float[] getMappedOrigin() {
        float[] point = new float[]{0f, 0f};
        float[] position = new float[2];
        MatrixUtil.transformPoint(modelMatrix, point, position);
        return position;
    }

    /**
     * Returns four x,y pairs in the order of the model points (-1,1), (1,1), (-1,-1), (1,-1).
     */
    public float[] getCornerPoints() {
        float[] position = new float[2];
        float[] output = new float[8];
        List<float[]> modelPoints = Arrays.asList(
                new float[]{-1f, 1f},
                new float[]{1f, 1f},
                new float[]{-1f, -1f},
                new float[]{1f, -1f}
        );

        for (int i = 0; i < modelPoints.size(); i++) {
            float[] point = modelPoints.get(i);
            MatrixUtil.transformPoint(modelMatrix, point, position);
            output[i * 2] = position[0];
            output[i * 2 + 1] = position[1];
        }

        return output;
    }

    /**
     * Requires media info to be set; the key is the file path followed by a fixed suffix.
     */
    public String getCaptureKey() {
        ClipState info = getMediaInfo();
        return info.getFilePath() + "|video_filter_screen_capture";
    }

    public float getFitScale() {
        double ratio = getDisplayRatio();
        if (Math.abs(ratio - scale) < 0.01f) return 1f;
        if (ratio > scale) {
            // This equals ratio / scale. Example: ratio 2 on canvas 1 gives 2.
            return (float) (1f / scale / (1.0 / ratio));
        } else {
            // Example: ratio 1 on scale 1.778 returns 1.778, so both branches return a value of at
            // least about 1.
            return (float) (scale / ratio);
        }
    }

    /**
     * Maps the current zoom in opacity to a slider offset on a scale from 1 to the fit scale,
     * clamped to between -50 and 50; getMatrixValue performs the reverse mapping.
     */
    public int getTiltAngle() {
        SeekBarScale scaler = new SeekBarScale();
        scaler.configure(1f, getFitScale());
        int value = scaler.offsetForValue(opacity);
        return Math.max(Math.min(value, 50), -50);
    }

    /**
     * mediaInfo must be assigned before initClipBounds reads it; the existing start and end are
     * then reapplied against the new bounds.
     */
    public void setMediaSource(ClipState info) {
        mediaInfo = info;
        clipRenderer.initClipBounds();
        setTimeRange(this.startTime, this.endTime);
    }

    /**
     * Builds fresh matrices. The view matrix flips x when frozen, flips y when reverse, and
     * rotates by blendMode degrees. opacity is reset to 1, so any earlier zoom is discarded.
     */
    public void updateMatrix() {
        float[] modelMatrix = new float[16];
        float[] viewMatrix = new float[16];
        float baseSize = scale * 1000;
        MatrixUtil.setIdentity(modelMatrix);
        MatrixUtil.setIdentity(viewMatrix);

        if (frozen) {
            MatrixUtil.scale(viewMatrix, -1, 1f, 1f);
        }

        if (reverse) {
            MatrixUtil.scale(viewMatrix, 1f, -1f, 1f);
        }

        if (blendMode != 0) {
            MatrixUtil.rotate(viewMatrix, blendMode, 0f, 0f, -1f);
        }

        opacity = 1f;
        float[] scaleFactors = getScaleFactors();
        float scaleX = scaleFactors[0];
        float scaleY = scaleFactors[1];

        // Orientation 7 folds the fit scale into the axis factors, while orientation 2 keeps the
        // factors and starts the zoom at the fit scale instead.
        if (orientation == 7) {
            scaleX *= getFitScale();
            scaleY *= getFitScale();
        } else if (orientation == 2) {
            opacity = getFitScale();
        }

        // set scale
        MatrixUtil.scale(modelMatrix, scaleX * opacity, scaleY * opacity, 1f);

        // translate
        if (orientation == 3 ||
                orientation == 4 ||
                orientation == 5 ||
                orientation == 6) {
            // This local scale hides the scale field; baseSize above already holds the field times
            // 1000. Example: field 2, factors {0.5, 1}: 1 - 0.5 gives dx = 500 and dy = 250, so
            // orientation 3 translates by (-0.5, 0), 4 by (0, 0.5), 5 by (0.5, 0), and 6 by (0,
            // -0.5).
            float scale = Math.min(scaleX, scaleY);
            scale = 1f - scale;
            float dx = baseSize * scale / 2f;
            int xInt = (int) (dx + 0.5f);
            dx = xInt;
            float dy = scale * 1000 / 2f;
            int yInt = (int) (dy + 0.5f);
            dy = yInt;

            switch (orientation) {
                case 3:
                    dy = 0;
                    dx = -dx;
                    break;
                case 4:
                    dx = 0f;
                    dy = -dy;
                    break;
                case 5:
                    dy = 0f;
                    break;
                case 6:
                    dx = 0f;
                    break;
            }

            // translate
            MatrixUtil.translate(modelMatrix, dx * 2 / baseSize, -dy * 2 / 1000f, 0f);
        }

        // Both matrices and transitionInfo are replaced inside one lock on VideoClip.class.
        synchronized (VideoClip.class) {
            applyScaleFactors(scaleX, scaleY);
            this.modelMatrix = modelMatrix;
            this.viewMatrix = viewMatrix;
        }
    }

    /**
     * Returns whatever the range helper reports for the requested range.
     */
    public boolean setTimeRange(long start, long end) {
        return clipRenderer.setTrimRange(start, end);
    }

    /**
     * Rebuilds the scale from the current factors and zoom but keeps the position: the old matrix
     * maps the origin and the new matrix is translated there. viewMatrix is left unchanged.
     */
    public void updateDisplayMatrix() {
        float[] modelMat = new float[16];
        MatrixUtil.setIdentity(modelMat);

        float[] scaleFactors = getScaleFactors();
        float scaleX = scaleFactors[0];
        float scaleY = scaleFactors[1];

        if (orientation == 7) {
            scaleX *= getFitScale();
            scaleY *= getFitScale();
        }

        // set scale
        MatrixUtil.scale(modelMat, scaleX * opacity, scaleY * opacity, 1f);

        // translate
        float[] origin = new float[]{0f, 0f};
        float[] mappedOrigin = new float[2];
        MatrixUtil.transformPoint(modelMatrix, origin, mappedOrigin);
        MatrixUtil.translate(modelMat, mappedOrigin[0], mappedOrigin[1], 0f);

        synchronized (VideoClip.class) {
            applyScaleFactors(scaleX, scaleY);
            this.modelMatrix = modelMat;
        }
    }

    public float getMatrixValue(int index) {
        SeekBarScale scaler = new SeekBarScale();
        scaler.configure(1f, getFitScale());
        return scaler.valueForOffset(index);
    }


}
