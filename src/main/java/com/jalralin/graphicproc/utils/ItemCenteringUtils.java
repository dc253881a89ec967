/*
 * Centers an image item on the canvas at each of its keyframes by working on a clone. Each
 * keyframe matrix is pre-translated and written back to the clone, and the clone's controller then
 * seeks to that keyframe. The clone's keyframes are copied back to the original only at the end.
 */
package com.jalralin.graphicproc.utils;

import android.graphics.Matrix;

import app.keyframe.Keyframe;
import app.keyframe.KeyframeUtils;

import com.jalralin.graphicproc.graphicsitems.ImageItem;

import java.util.Map;

public class ItemCenteringUtils {
    /**
     * preTranslate shifts the item in its own coordinates before the keyframe transform, so a
     * 200×100 item on a 1080×1920 canvas moves by (440, 910). A null matrix leaves the item
     * untouched, while a zero width or height skips only the shift.
     */
    private static void applyCenterMatrix(ImageItem imageItem, Keyframe keyframe, float canvasWidth, float canvasHeight) {
        Matrix matrix = KeyframeUtils.getKeyframeMatrix(imageItem, keyframe);
        if (matrix == null) {
            return;
        }

        float itemWidth = imageItem.getWidthPx();
        float itemHeight = imageItem.getHeightPx();
        if (itemWidth != 0.0f && itemHeight != 0.0f) {
            matrix.preTranslate((canvasWidth - itemWidth) / 2.0f, (canvasHeight - itemHeight) / 2.0f);
        }

        float[] values = new float[9];
        matrix.getValues(values);
        imageItem.applyMatrixValues(values);
        imageItem.onStateChanged();
    }

    /**
     * Center the image item on its keyframes and refresh the keyframe set.
     */
    public static void centerKeyframes(ImageItem imageItem, float canvasWidth, float canvasHeight) {
        if (imageItem.getKeyframeCount() == 0) {
            return;
        }

        try {
            ImageItem transientItem = imageItem.clone();
            for (Map.Entry<Long, Keyframe> entry : transientItem.getKeyframes().entrySet()) {
                Keyframe keyframe = entry.getValue();
                long startTime = entry.getKey();
                applyCenterMatrix(transientItem, keyframe, canvasWidth, canvasHeight);
                transientItem.getController().seekTo(transientItem.getStartTime() + startTime);
            }
            // This is reached only if no keyframe threw; otherwise the Throwable is printed and
            // the original keeps its keyframes.
            imageItem.copyKeyframes(transientItem.getKeyframes());
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
}
