/*
 * Re-centres each keyframe transform of a sticker for a new frame size, working on a clone so the
 * item's own keyframes are swapped in only after every keyframe has been processed.
 */
package com.jalralin.graphicproc.utils;

import android.graphics.Matrix;

import com.jalralin.graphicproc.graphicsitems.StickerItem;

import java.util.Map;

import app.effects.state.KeyframeData;
import app.effects.state.KeyframeLayout;

public class ItemTransformUtils {
    private static void alignItemMatrix(StickerItem item, KeyframeData frame, float width, float height) {
        Matrix matrix = KeyframeLayout.getItemMatrix(item, frame);
        if (matrix == null) {
            return;
        }
        // A zero image size skips the shift; otherwise the matrix is pre-translated by half the
        // size difference, e.g. width 1080 with a 720-wide image shifts by (1080 - 720) / 2 = 180.
        if (item.getImageWidth() != 0 && item.getImageHeight() != 0) {
            float offsetX = (width - item.getImageWidth()) / 2.0f;
            float offsetY = (height - item.getImageHeight()) / 2.0f;
            matrix.preTranslate(offsetX, offsetY);
        }
        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);
        item.setMatrixValues(matrixValues);
        item.onTransformChanged();
    }

    public static void alignItemKeyframes(StickerItem item, float width, float height) {
        if (item.getKeyframeCount() == 0) {
            return;
        }
        // Any failure is printed and swallowed; if it happens before replaceKeyframes, the
        // original item keeps its old keyframes.
        try {
            StickerItem copyItem = item.clone();
            for (Map.Entry<Long, KeyframeData> entry : copyItem.getKeyframes().entrySet()) {
                alignItemMatrix(copyItem, entry.getValue(), width, height);
                // Keyframe keys are offsets from the source start, so the controller is given the
                // absolute time.
                copyItem.getController().updateKeyframe(copyItem.getSourceStart() + entry.getKey());
            }
            item.replaceKeyframes(copyItem.getKeyframes());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
