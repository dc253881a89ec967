/*
 * Uses the same clone-and-copy flow for a text item. Each keyframe matrix of the clone is offset,
 * applied and then seeked to, and the clone's keyframes finally replace the original's.
 */
package com.jalralin.graphicproc.utils;

import android.graphics.Matrix;

import app.keyframe.Keyframe;
import app.keyframe.KeyframeUtils;

import com.jalralin.graphicproc.graphicsitems.TextItem;

import java.util.Map;

public class ItemCenteringWithSizeUtils {
    private static void applyCenterMatrix(TextItem textItem, Keyframe keyframe, float canvasWidth, float canvasHeight) {
        Matrix matrix = KeyframeUtils.getKeyframeMatrix(textItem, keyframe);
        if (matrix == null) {
            return;
        }

        float letterSpacing = textItem.getLetterSpacingValue();
        float lineSpace = textItem.getLineSpacingValue();
        // The x offset is half of canvas width minus letter spacing, and the y offset is half of
        // canvas height minus line spacing. With a 1080×1920 canvas, spacings of 40 and 20 give
        // (520, 950). The shift is skipped when either value is zero.
        if (letterSpacing != 0.0f && lineSpace != 0.0f) {
            matrix.preTranslate((canvasWidth - letterSpacing) / 2.0f, (canvasHeight - lineSpace) / 2.0f);
        }

        float[] values = new float[9];
        matrix.getValues(values);
        textItem.applyMatrixValues(values);
        textItem.onStateChanged();
    }

    /**
     * Center the text item on its keyframes and refresh the keyframe set.
     */
    public static void centerKeyframes(TextItem textItem, float canvasWidth, float canvasHeight) {
        if (textItem.getKeyframeCount() == 0) {
            return;
        }

        try {
            TextItem transientItem = (TextItem) textItem.clone();
            for (Map.Entry<Long, Keyframe> entry : transientItem.getKeyframes().entrySet()) {
                Keyframe keyframe = entry.getValue();
                long startTime = entry.getKey();
                applyCenterMatrix(transientItem, keyframe, canvasWidth, canvasHeight);
                // Each map key is an offset that is added to the item's start time before seeking.
                transientItem.getController().seekTo(transientItem.getStartTime() + startTime);
            }
            // This runs only when every keyframe succeeded; otherwise the Throwable is printed and
            // the text item keeps its keyframes.
            textItem.copyKeyframes(transientItem.getKeyframes());
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
}
