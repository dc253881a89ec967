/*
 * Recentres every keyframe transform of an image item on a canvas of a given size. alignKeyframes
 * clones the item and runs alignKeyframeMatrix on each keyframe of the clone. After each one it
 * refreshes the clone's controller at that keyframe's time, then passes the clone's keyframe map
 * to replaceKeyframes on the original item.
 */
package com.jalralin.graphicproc.utils;

import android.graphics.Matrix;

import com.jalralin.graphicproc.graphicsitems.ImageItem;

import java.util.Map;

import app.effects.state.KeyframeData;
import app.effects.state.KeyframeLayout;

public class ItemKeyframeAligner {

    /**
     * Shifts the keyframe's matrix by half the difference between canvas and image size, writes it
     * into the item and signals the change. A null matrix leaves the item untouched.
     */
    private static void alignKeyframeMatrix(
            ImageItem item, KeyframeData keyframe, float canvasWidth, float canvasHeight) {
        Matrix matrix = KeyframeLayout.getItemMatrix(item, keyframe);
        if (matrix == null) {
            return;
        }
        float baseWidth = item.getImageWidth();
        float baseHeight = item.getImageHeight();
        if (baseWidth != 0.0f && baseHeight != 0.0f) {
            // Offset by half the size difference between canvas and item
            float tx = (canvasWidth - baseWidth) / 2.0f;
            float ty = (canvasHeight - baseHeight) / 2.0f;
            // preTranslate applies the shift in the item's local space, before the keyframe
            // transform. For example, a 1080x1920 canvas and a 540x960 image give tx 270 and ty
            // 480.
            matrix.preTranslate(tx, ty);
        }
        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);
        item.setMatrixValues(matrixValues);
        item.onTransformChanged();
    }

    public static void alignKeyframes(ImageItem item, float canvasWidth, float canvasHeight) {
        if (item.getKeyframeCount() == 0) {
            return;
        }
        try {
            ImageItem tmp = (ImageItem) item.clone();
            for (Map.Entry<Long, KeyframeData> entry : tmp.getKeyframes().entrySet()) {
                alignKeyframeMatrix(tmp, entry.getValue(), canvasWidth, canvasHeight);
                tmp.getController().updateKeyframe(tmp.getSourceStart() + entry.getKey().longValue());
            }
            item.replaceKeyframes(tmp.getKeyframes());
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
}
