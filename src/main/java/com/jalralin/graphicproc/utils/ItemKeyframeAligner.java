package com.jalralin.graphicproc.utils;

import android.graphics.Matrix;

import com.jalralin.graphicproc.graphicsitems.ImageItem;

import java.util.Map;

import app.keyframe.Keyframe;
import app.keyframe.KeyframeUtils;

public class ItemKeyframeAligner {

    private static void alignKeyframeMatrix(
            ImageItem item, Keyframe keyframe, float canvasWidth, float canvasHeight) {
        Matrix matrix = KeyframeUtils.getMatrix(item, keyframe);
        if (matrix == null) {
            return;
        }
        float baseWidth = item.getWidth();
        float baseHeight = item.getHeight();
        if (baseWidth != 0.0f && baseHeight != 0.0f) {
            // Offset by half the size difference between canvas and item
            float tx = (canvasWidth - baseWidth) / 2.0f;
            float ty = (canvasHeight - baseHeight) / 2.0f;
            matrix.preTranslate(tx, ty);
        }
        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);
        item.setMatrixValues(matrixValues);
        item.onMatrixChanged();
    }

    public static void alignKeyframes(ImageItem item, float canvasWidth, float canvasHeight) {
        if (item.getKeyframeCount() == 0) {
            return;
        }
        try {
            ImageItem tmp = item.clone();
            for (Map.Entry<Long, Keyframe> entry : tmp.getKeyframeMap().entrySet()) {
                alignKeyframeMatrix(tmp, entry.getValue(), canvasWidth, canvasHeight);
                tmp.getKeyframes().updateAt(tmp.getStartTime() + entry.getKey().longValue());
            }
            item.replaceKeyframes(tmp.getKeyframeMap());
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
}
