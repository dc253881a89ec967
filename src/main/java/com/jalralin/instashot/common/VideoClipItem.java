/*
 * Adds canvas placement on top of VideoClip2 for one clip. It builds a transform matrix for scale
 * and edge offset and a display matrix for flips and the mediaType angle. Moves, zooms and
 * replacement then edit the transform in place. The rotation field picks how the frame fits: 7
 * multiplies the scale by getFitScale, 2 stores it in opacity, and 3 to 6 shift the frame toward
 * an edge. opacity works as a zoom multiplier, and trimming goes through a ClipTimeHelper bound to
 * this item.
 */
package com.jalralin.instashot.common;

import android.content.Context;

import app.ui3.EffectDataManager;
import app.util2.PreferenceHelper;
import app.util.MatrixUtils;
import app.util2.FileUtils;
import app.util2.SliderCurve;
import com.jalralin.graphics.entity.AnimationParams;
import com.jalralin.instashot.videoengine.ClipTimeHelper;
import com.jalralin.instashot.videoengine.MediaInfo;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.mvp.presenter.VideoImportPresenter;
import strings.StringDecoder;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class VideoClipItem extends VideoClip2 {
    private final ClipTimeHelper trimHelper;
    private static final String TAG = StringDecoder.decode("", "");

    public VideoClipItem() {
        this(null);
    }

    public VideoClipItem(VideoClip2 source) {
        super(source);
        trimHelper = new ClipTimeHelper(this);
    }

    public static VideoClipItem fromBaseItem(VideoClip2 source) {
        MediaInfo info = source.getMediaInfo();
        return createFromMediaInfo(info);
    }

    /**
     * Mutates the passed info for images. Blank-clip paths set the horizontal flip, which then
     * selects a three-second range instead of the stored image duration. Every new clip gets
     * rotation 7, layer -1, width over height as its scale, and fresh matrices.
     */
    public static VideoClipItem createFromMediaInfo(MediaInfo info) {
        if (info.isImage()) {
            info.setDuration(9999.900390625);
            info.setTrimDuration(9999.900390625);
        }
        VideoClipItem clip = new VideoClipItem();
        clip.setMediaInfoAndResetBounds(info);

        if (BlankClipGenerator.isBlankClipPath(info.getPath()))
            clip.setFlipHorizontal(true);

        if (info.isImage()) {
            long duration = clip.isFlipHorizontal() ? TimeUnit.SECONDS.toMicros(3) : PreferenceHelper.getImageClipDuration();
            clip.setTimeRange(clip.getStartTime(), clip.getStartTime() + duration);
        }

        AnimationParams animationInfo = clip.transitionInfo;
        animationInfo.inAnimationType = -100;
        animationInfo.startTime = clip.getTimelineDuration() + EffectDataManager.maxDuration;
        clip.setScale((float)info.getWidth() / info.getHeight());
        clip.setRotation(7);
        clip.setLayerIndex(-1);

        clip.updateMatrix();
        ClipTimeHelper.clampProgress(clip);
        return clip;
    }

    /**
     * Stores twice the factor times opacity; for example, 0.5 with opacity 1 stores 1.0.
     */
    private void setPositionScale(float scaleX, float scaleY) {
        AnimationParams info = transitionInfo;
        float opacity = this.opacity;
        info.scaleX = scaleX * 2 * opacity;
        info.scaleY = scaleY * 2 * opacity;
    }

    public float mapPixelValue(int value) {
        SliderCurve curve = new SliderCurve();
        curve.configure(1, getFitScale());
        return curve.factorAtOffset(value);
    }

    @Override
    public float getDisplayAspectRatio() {
        int w, h;
        // An angle of 90 or 270 swaps the sides, so a 1920x1080 source turned by 90 is measured as
        // 1080x1920.
        if (mediaType % 180 == 0) {
            w = getMediaWidth();
            h = getMediaHeight();
        } else {
            w = getMediaHeight();
            h = getMediaWidth();
        }
        return filterParams.computeRatio(w, h);
    }

    public float[] getScaleFactors() {
        float scaleX = 1;
        float scaleY = 1;
        double ratio = getDisplayAspectRatio();
        // Shrinks the overflowing axis: a ratio of 0.5 against a scale of 1 gives 0.5, 1, and a
        // ratio of 2 gives 1, 0.5.
        if (ratio < scale) {
            scaleX = (float) (ratio / scale);
        } else {
            scaleY = (float) (scale / ratio);
        }
        if (Math.abs(ratio - scale) <= 0.01f) {
            scaleX = 1;
            scaleY = 1;
        }
        return new float[] { scaleX, scaleY };
    }

    public VideoClipItem copyItem() {
        VideoClipItem clip = new VideoClipItem();
        clip.setMediaInfo(mediaInfo.clone());
        clip.copyFrom(this, false);
        return clip;
    }

    public void translateBy(float deltaX, float deltaY) {
        MatrixUtils.translate(transformMatrix, deltaX * 2, -deltaY * 2, 0);
    }

    public void applyTemplate(Context context) {
        // Does nothing if the blank file or the new clip is missing; otherwise the new clip takes
        // this clip's filters and replaces it.
        String path = new BlankClipGenerator().createDefaultBlank(context);
        if (!FileUtils.fileExists(path))
            return;
        VideoClip2 newClip = VideoImportPresenter.createClipWithFlag(context, (float) getMediaWidth() / getMediaHeight());
        if (newClip == null)
            return;
        newClip.getFilterParams().copyFrom(getFilterParams());
        replaceWith(newClip);
    }

    /**
     * Whether the clip can be played: its media file exists, as checked after applyTemplate.
     */
    public boolean isValid() {
        return getMediaInfo() != null && FileUtils.fileExists(getMediaInfo().getPath());
    }

    public void replaceWith(VideoClip2 clip) {
        // The ratio is read before timing is copied so the change can be measured. The transform
        // is rebuilt if the item was flipped, or if it is not flipped now and the ratio moved by
        // more than 0.01.
        float prevRatio = getDisplayAspectRatio();
        copyTimingFrom(clip);
        boolean wasFlipped = isFlipHorizontal();

        boolean isFlipped = BlankClipGenerator.isBlankClipPath(clip.getMediaInfo().getPath());
        if (isFlipped)
            setFlipHorizontal(true);

        if (!isFlipHorizontal() && Math.abs(prevRatio - getDisplayAspectRatio()) > 0.01f || wasFlipped)
            updateTransform();
    }

    public void scaleBy(float scale) {
        // Zooms about the current centre: translate by minus the centre, scale, translate back,
        // then rewrite transitionInfo.
        opacity *= scale;

        float[] center = getCenterOffset();
        float[] scaleFactors = getScaleFactors();

        MatrixUtils.translate(transformMatrix, -center[0], -center[1], 0f);
        MatrixUtils.scale(transformMatrix, scale, scale, 1f);
        MatrixUtils.translate(transformMatrix, center[0], center[1], 0f);
        setPositionScale(scaleFactors[0], scaleFactors[1]);
    }

    public void moveBy(float dx, float dy) {
        MatrixUtils.translate(transformMatrix, dx, dy, 0);
    }

    public VideoClip2 toBaseItem() {
        return new VideoClip2(this);
    }

    public float[] getCenterOffset() {
        float[] coords = new float[]{ 0, 0 };
        float[] mappedCoords = new float[2];
        MatrixUtils.transformPoint(transformMatrix, coords, mappedCoords);
        return mappedCoords;
    }

    /**
     * Maps the corners (-1,1), (1,1), (-1,-1), (1,-1) through the transform, in that order, into
     * flat x,y pairs.
     */
    public float[] getVertexCoordinates() {
        float[] mappedCoords = new float[2];
        float[] coords = new float[8];
        List<float[]> list = Arrays.asList(
                new float[]{-1, 1},
                new float[]{1, 1},
                new float[]{-1, -1},
                new float[]{1, -1});
        for (int i = 0; i < list.size(); i++) {
            float[] item = list.get(i);
            MatrixUtils.transformPoint(transformMatrix, item, mappedCoords);
            coords[2 * i] = mappedCoords[0];
            coords[2 * i + 1] = mappedCoords[1];
        }
        return coords;
    }

    public String getDisplayName() {
        return getMediaInfo().getPath() + StringDecoder.decode("", "") + StringDecoder.decode("", "");
    }

    /**
     * Always at least 1: a ratio of 2 or of 0.5 against a scale of 1 both give 2, which cancels
     * the 0.5 shrink from getScaleFactors.
     */
    public float getFitScale() {
        double ratio = getDisplayAspectRatio();
        if (Math.abs(ratio - scale) < 0.01f) {
            return 1;
        } else if (ratio > scale) {
            return (float) ((1 / scale) / (1 / ratio));
        } else {
            return (float) (scale / ratio);
        }
    }

    public int getScaleOffset() {
        SliderCurve curve = new SliderCurve();
        curve.configure(1, getFitScale());
        // Converts the zoom into a slider offset, clamped to -50..50; mapPixelValue uses the same
        // curve in the other direction.
        return Math.max(Math.min(curve.factorToOffset(opacity), 50), -50);
    }

    public void setMediaInfoAndResetBounds(MediaInfo info) {
        mediaInfo = info;
        trimHelper.resetBounds();
        setTimeRange(startTime, endTime);
    }

    /**
     * Rebuilds both matrices from scratch and resets opacity to 1, discarding earlier moves and
     * zooms.
     */
    public void updateMatrix() {
        float[] translateMatrix = new float[16];
        float[] rotateMatrix = new float[16];
        float centerX = scale * 1000.0F;

        MatrixUtils.setIdentity(translateMatrix);
        MatrixUtils.setIdentity(rotateMatrix);

        if (flipHorizontal) {
            MatrixUtils.scale(rotateMatrix, -1, 1, 1);
        }

        if (reversed) {
            MatrixUtils.scale(rotateMatrix, 1, -1, 1);
        }

        if (mediaType != 0) {
            MatrixUtils.rotate(rotateMatrix, mediaType, 0, 0, -1);
        }

        opacity = 1;
        float[] scaleFactors = getScaleFactors();

        int rotType = rotation;

        if (rotType == 7) {
            scaleFactors[0] *= getFitScale();
            scaleFactors[1] *= getFitScale();
        } else if (rotType == 2) {
            opacity = getFitScale();
        }

        MatrixUtils.scale(translateMatrix, scaleFactors[0] * opacity, scaleFactors[1] * opacity, 1);

        // Modes 3 to 6 shift the scaled frame toward one edge
        if (rotation == 3 || rotation == 4 || rotation == 5 || rotation == 6) {
            // Example: rotation 3, scale 1, factors 0.5 and 1 give ratio 0.5 and oX 250, negated
            // to -250 with oY 0, which translates x by -0.5.
            float ratio = 1 - Math.min(scaleFactors[0], scaleFactors[1]);

            int oX = (int) (0.5f + centerX * ratio / 2f);
            int oY = (int) (0.5f + 1000 * ratio / 2f);

            switch (rotation) {
                case 3:
                    oX = -oX;
                    oY = 0;
                    break;
                case 4:
                    oY = -oY;
                    oX = 0;
                    break;
                case 5:
                    oY = 0;
                    break;
                case 6:
                    oX = 0;
                    break;
            }
            MatrixUtils.translate(translateMatrix, 2.0f * oX / centerX, -2.0f * oY / 1000, 0);
        }

        // Both matrices and transitionInfo change under the VideoClip2 class lock, so holders of
        // that lock see them change together.
        synchronized (VideoClip2.class) {
            setPositionScale(scaleFactors[0], scaleFactors[1]);
            transformMatrix = translateMatrix;
            displayMatrix = rotateMatrix;
        }
    }

    public boolean setTimeRange(long inTimelineTime, long outTimelineTime) {
        return trimHelper.trimTo(inTimelineTime, outTimelineTime);
    }

    /**
     * Rebuilds the scale for the current ratio and zoom but keeps the position by translating to
     * where the old transform sent the origin; the display matrix stays as it is.
     */
    public void updateTransform() {
        float[] translateMatrix = new float[16];
        MatrixUtils.setIdentity(translateMatrix);

        float[] scaleFactors = getScaleFactors();
        float scaleX = scaleFactors[0];
        float scaleY = scaleFactors[1];
        if (rotation == 7) {
            scaleX *= getFitScale();
            scaleY *= getFitScale();
        }

        MatrixUtils.scale(translateMatrix, scaleX * opacity, scaleY * opacity, 1);

        float[] pos = new float[] { 0, 0 };
        float[] mappedPos = new float[2];

        MatrixUtils.transformPoint(transformMatrix, pos, mappedPos);

        float dx = mappedPos[0], dy = mappedPos[1];
        MatrixUtils.translate(translateMatrix, dx, dy, 0);

        synchronized (VideoClip2.class) {
            setPositionScale(scaleX, scaleY);
            transformMatrix = translateMatrix;
        }
    }
}
