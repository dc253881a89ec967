/*
 * Rewrites every keyframe of a picture-in-picture clip after its canvas or display size changes.
 * refreshClips and refreshClipsWithSize work on a clone. They first snapshot the clone's transform
 * and matrix into the shared static fields. For each keyframe they rebuild the matrix from the
 * keyframe's scale, rotation and position, copy the keyframe's stored transform in, and then
 * either scale to the display size or shift by a stored position difference, before the animator
 * refreshes that time. Only afterwards, while holding the original clip's lock, do they give the
 * rewritten keyframes to the original and restore the snapshot onto it.
 */
package app.gif;

import android.graphics.Matrix;
import android.util.SizeF;

import com.jalralin.instashot.videoengine.MediaTransform;
import com.jalralin.instashot.videoengine.PipItem;

import app.image.ImageUtils;
import app.util.GeometryUtils;
import keyframe.Keyframe;
import keyframe.KeyframeUtils;
import keyframe.KeyframeValues;
import strings.StringDecoder;

import java.util.Map;

/**
 * 媒体剪辑变换工具
 */
public class ClipTransformer {

    /**
     * Matrix snapshot filled by saveMatrix and written back by restoreSavedMatrix; being static,
     * one snapshot is shared by all clips and each save replaces the previous one.
     */
    private static final float savedMatrix[] = new float[9];
    /**
     * Transform copy paired with savedMatrix; while it is null, restoreSavedMatrix does nothing.
     */
    private static MediaTransform savedClip = null;

    /**
     * 从关键帧数据构建媒体剪辑变换参数
     */
    private static MediaTransform buildClipFromData(Keyframe keyframe) {
        // A keyframe without this decoded entry yields null, and both callers then skip that
        // keyframe without touching the clip's transform.
        if (!keyframe.getValues().containsKey(StringDecoder.decode("", ""))) {
            return null;
        }

        // Fields not read here, such as mode, keep MediaTransform's defaults; callers overwrite
        // mode with the clip's own before copying.
        MediaTransform transform = new MediaTransform();
        transform.alpha = KeyframeValues.getFloatFromKeyframe(keyframe, StringDecoder.decode("", ""));
        transform.skew = KeyframeValues.getFloatFromKeyframe(keyframe, StringDecoder.decode("", ""));
        transform.rotation = KeyframeValues.getFloatFromKeyframe(keyframe, StringDecoder.decode("", ""));
        transform.scaleX = KeyframeValues.getFloatFromKeyframe(keyframe, StringDecoder.decode("", ""));
        transform.scaleY = KeyframeValues.getFloatFromKeyframe(keyframe, StringDecoder.decode("", ""));
        transform.translateX = KeyframeValues.getFloatFromKeyframe(keyframe, StringDecoder.decode("", ""));
        transform.translateY = KeyframeValues.getFloatFromKeyframe(keyframe, StringDecoder.decode("", ""));

        return transform;
    }

    /**
     * 计算边界框高度
     */
    public static float computeHeight(float coords[]) {
        // Needs points (2,3) and (4,5) and returns the distance between them, e.g. (200,0) and
        // (200,100) give 100; fewer than six values gives 0.
        if (coords == null || coords.length < 6) {
            return 0.0f;
        }
        return GeometryUtils.distance(coords[2], coords[3], coords[4], coords[5]);
    }

    /**
     * 计算边界框宽度
     */
    public static float computeWidth(float coords[]) {
        // Distance from point (0,1) to point (2,3), e.g. (0,0) and (200,0) give 200; fewer than
        // four values gives 0.
        if (coords == null || coords.length < 4) {
            return 0.0f;
        }
        return GeometryUtils.distance(coords[0], coords[1], coords[2], coords[3]);
    }

    /**
     * 应用矩阵变换到剪辑
     */
    private static void applyMatrixTransform(PipItem clip, Keyframe keyframe, int width, int height) {
        float elementWidth = KeyframeUtils.getHeight(clip, keyframe);
        float elementHeight = KeyframeUtils.getWidth(clip, keyframe);
        Matrix matrix = KeyframeUtils.getMatrix(clip, keyframe);

        // All three must be present and both sizes non-zero, since they divide the position below;
        // otherwise the clip's matrix is left as it is.
        if (elementWidth != 0.0f && elementHeight != 0.0f && matrix != null) {
            float scale = KeyframeValues.getFloatFromKeyframe(keyframe, StringDecoder.decode("", ""));
            float rotation = KeyframeValues.getFloatFromKeyframe(keyframe, StringDecoder.decode("", ""));
            float coords[] = KeyframeValues.getFloatArrayFromKeyframe(keyframe, StringDecoder.decode("", ""));

            // Indices 8 and 9 hold the position, so at least ten values are needed.
            if (coords != null && coords.length >= 10) {
                // Position is scaled from element units to the canvas: width 1080, coords[8] 0.25
                // and elementWidth 2 give 135.
                float translateX = ((float) width * coords[8]) / elementWidth;
                float translateY = ((float) height * coords[9]) / elementHeight;
                float centerX = (float) width / 2.0f;
                float centerY = (float) height / 2.0f;

                // Reset first so the previous keyframe's matrix is not compounded; scale and
                // rotate about the canvas centre, then shift so the result lands at the scaled
                // position, e.g. 135 - 540 = -405 on X.
                matrix.reset();
                matrix.postScale(scale, scale, centerX, centerY);
                matrix.postRotate(rotation, centerX, centerY);
                matrix.postTranslate(translateX - centerX, translateY - centerY);

                float values[] = new float[9];
                matrix.getValues(values);
                // The nine values reach the clip through this prepare, set and apply sequence.
                clip.prepareMatrixUpdate();
                clip.setMatrixValues(values);
                clip.applyMatrixValues();
            }
        }
    }

    /**
     * 缩放以适应画布
     */
    private static void applyScaleToFit(PipItem clip, Keyframe keyframe) {
        // Fitting runs only for keyframes that have the ten-value array and a buildable transform.
        float coords[] = KeyframeValues.getFloatArrayFromKeyframe(keyframe, StringDecoder.decode("", ""));
        if (coords != null && coords.length >= 10) {
            MediaTransform transform = buildClipFromData(keyframe);
            if (transform == null) {
                return;
            }

            // Carry the clip's own mode into the copied transform so the keyframe data does not
            // change it.
            transform.mode = clip.getTransform().mode;
            clip.getTransform().copyFrom(transform);
            clip.getTransformHandler().applyTransform();

            // Clip size comes from the corner points; a 400x300 display against a 200x100 clip
            // posts scales 2 and 3, so each axis is stretched on its own.
            SizeF clipSize = new SizeF(computeWidth(coords), computeHeight(coords));
            SizeF containerSize = clip.getDisplaySize();
            float scaleX = containerSize.getWidth() / clipSize.getWidth();
            float scaleY = containerSize.getHeight() / clipSize.getHeight();
            clip.getTransformHandler().postScale(scaleX, scaleY);
        }
    }

    /**
     * 应用位置偏移
     */
    private static void applyPositionOffset(PipItem clip, Keyframe keyframe, float scaleFactor, int width, int height, int width2, int height2) {
        // Both arrays must hold at least ten values before the transform is applied;
        // applyTranslation checks them again itself because it is also public.
        float coords1[] = KeyframeValues.getFloatArrayFromKeyframe(keyframe, StringDecoder.decode("", ""));
        float coords2[] = KeyframeValues.getFloatArrayFromKeyframe(keyframe, StringDecoder.decode("", ""));

        if (coords1 != null && coords1.length >= 10 && coords2 != null && coords2.length >= 10) {
            MediaTransform transform = buildClipFromData(keyframe);
            if (transform == null) {
                return;
            }

            transform.mode = clip.getTransform().mode;
            clip.getTransform().copyFrom(transform);
            clip.getTransformHandler().applyTransform();
            applyTranslation(clip, keyframe, scaleFactor, width, height, width2, height2);
        }
    }

    /**
     * 恢复保存的矩阵
     */
    private static void restoreSavedMatrix(PipItem clip) {
        // Nothing is restored if no snapshot has been taken yet or the clip has no keyframes.
        if (clip == null) {
            return;
        }
        if (savedClip == null) {
            return;
        }
        if (clip.getKeyframeCount() == 0) {
            return;
        }

        // Matrix first, then transform, each followed by its own apply call.
        clip.setMatrixValues(savedMatrix);
        clip.applyMatrixValues();
        clip.getTransform().copyFrom(savedClip);
        clip.getTransformHandler().applyTransform();
    }

    /**
     * 保存当前矩阵
     */
    private static void saveMatrix(PipItem clip) {
        // A clip without keyframes leaves the previous snapshot in place.
        if (clip == null) {
            return;
        }
        if (clip.getKeyframeCount() == 0) {
            return;
        }

        savedClip = clip.getTransform().copy();
        clip.getMatrix().getValues(savedMatrix);
    }

    /**
     * 应用平移变换
     */
    public static void applyTranslation(PipItem clip, Keyframe keyframe, float factor, int screenWidth, int screenHeight, int canvasWidth, int canvasHeight) {
        // Both sizes are fitted with the same factor so that their quotient compares like with
        // like.
        SizeF scaledScreen = ImageUtils.fitSizeToRatio(screenWidth, screenHeight, factor);
        SizeF scaledCanvas = ImageUtils.fitSizeToRatio(canvasWidth, canvasHeight, factor);

        float coordsBefore[] = KeyframeValues.getFloatArrayFromKeyframe(keyframe, StringDecoder.decode("", ""));
        float coordsAfter[] = KeyframeValues.getFloatArrayFromKeyframe(keyframe, StringDecoder.decode("", ""));

        if (coordsBefore == null || coordsBefore.length < 10 || coordsAfter == null || coordsAfter.length < 10) {
            return;
        }

        // Canvas-to-screen width ratio, used for both axes: with ratio 2, coords[8] of 0.3 in the
        // first array and 0.1 in the second moves X by 0.4.
        float widthRatio = scaledCanvas.getWidth() / scaledScreen.getWidth();
        float offsetX = coordsBefore[8] - coordsAfter[8];
        float offsetY = coordsBefore[9] - coordsAfter[9];
        float scaledOffsetX = offsetX * widthRatio;
        float scaledOffsetY = offsetY * widthRatio;

        float posX = clip.getPositionX();
        float posY = clip.getPositionY();
        // The offset is added to the current position, so applying it twice shifts the clip twice.
        clip.getTransformHandler().setPosition(posX + scaledOffsetX, posY + scaledOffsetY);
    }

    /**
     * 使用新尺寸刷新剪辑
     */
    public static void refreshClipsWithSize(PipItem clip, int width, int height) {
        // Clips without keyframes are left untouched.
        if (clip.getKeyframeCount() == 0) {
            return;
        }

        try {
            // All per-keyframe edits happen on this clone; the original only receives the result
            // inside the lock below.
            PipItem clipCopy = (PipItem) clip.clone();
            Map<Long, Keyframe> keyframes = clipCopy.getKeyframes();
            // The snapshot is taken before the loop because each iteration overwrites the clone's
            // matrix and transform.
            saveMatrix(clipCopy);

            for (Map.Entry<Long, Keyframe> entry : keyframes.entrySet()) {
                Keyframe keyframe = entry.getValue();
                float factor = clipCopy.getRatio();
                int canvasWidth = clipCopy.getCanvasWidth();
                int canvasHeight = clipCopy.getCanvasHeight();

                applyMatrixTransform(clipCopy, keyframe, canvasWidth, canvasHeight);
                applyPositionOffset(clipCopy, keyframe, factor, width, height, canvasWidth, canvasHeight);
                // The animator is given the clip's start time plus the keyframe's key.
                clipCopy.getKeyframeAnimator().updateAfterResize(clipCopy.getStartTime() + entry.getKey());
            }

            // Locking the original clip groups the keyframe swap, the restore and the canvas
            // resize into one step for other code that locks on the clip.
            synchronized (clip) {
                clip.setKeyframes(clipCopy.getKeyframes());
                restoreSavedMatrix(clip);
                clip.getTransformHandler().updateCanvasSize(width, height);
            }
        } catch (Throwable tr) {
            // Any failure is printed and swallowed; a throw inside the loop means setKeyframes is
            // never called on the original.
            tr.printStackTrace();
        }
    }

    /**
     * 刷新剪辑
     */
    public static void refreshClips(PipItem clip) {
        // Same flow as refreshClipsWithSize, except each keyframe is fitted to the display size
        // instead of shifted, and no canvas size is updated.
        if (clip.getKeyframeCount() == 0) {
            return;
        }

        try {
            PipItem clipCopy = (PipItem) clip.clone();
            Map<Long, Keyframe> keyframes = clipCopy.getKeyframes();
            saveMatrix(clipCopy);

            for (Map.Entry<Long, Keyframe> entry : keyframes.entrySet()) {
                Keyframe keyframe = entry.getValue();
                applyMatrixTransform(clipCopy, keyframe, clipCopy.getCanvasWidth(), clipCopy.getCanvasHeight());
                applyScaleToFit(clipCopy, keyframe);
                clipCopy.getKeyframeAnimator().updateAfterFit(clipCopy.getStartTime() + entry.getKey());
            }

            synchronized (clip) {
                restoreSavedMatrix(clip);
                clip.setKeyframes(clipCopy.getKeyframes());
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }
}
