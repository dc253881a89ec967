/*
 * Rebuilds every keyframe matrix of an image item for a given container size. alignItem works on a
 * clone: for each keyframe it runs applyMatrix, then lets the clone's controller update the
 * keyframe at sourceStart plus the key. Only after the loop ends without throwing are the
 * original's keyframes replaced with the clone's map.
 */
package com.jalralin.graphicproc.utils;

import android.graphics.Matrix;

import com.jalralin.graphicproc.graphicsitems.ImageItem2;

import java.util.Map;

import app.effects.state.KeyframeData;
import keyframe.KeyframeUtils;

public class ImageItemTransformUtils {
    private static void applyMatrix(ImageItem2 item, KeyframeData keyframe, float outerWidth, float outerHeight) {
        final Matrix matrix = KeyframeUtils.getMatrix(item, keyframe);
        if (matrix == null) {
            return;
        }
        final float itemW = item.getImageWidth();
        final float itemH = item.getImageHeight();
        // A zero image width or height skips the centring shift; e.g. a container 1080 wide and an
        // image 720 wide pre-translate x by (1080 - 720) / 2 = 180.
        if (itemW != 0f && itemH != 0f) {
            matrix.preTranslate((outerWidth - itemW) / 2.0f, (outerHeight - itemH) / 2.0f);
        }
        float[] values = new float[9];
        matrix.getValues(values);
        item.setMatrixValues(values);
        item.onTransformChanged();
    }

    public static void alignItem(ImageItem2 item, float outerWidth, final float outerHeight) {
        if (item.getKeyframeCount() == 0) {
            return;
        }
        try {
            final ImageItem2 tmp = item.clone();
            for (Map.Entry<Long, KeyframeData> entry : tmp.getKeyframes().entrySet()) {
                applyMatrix(tmp, entry.getValue(), outerWidth, outerHeight);
                tmp.getController().updateKeyframe(tmp.getSourceStart() + entry.getKey());
            }
            item.replaceKeyframes(tmp.getKeyframes());
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }
}
