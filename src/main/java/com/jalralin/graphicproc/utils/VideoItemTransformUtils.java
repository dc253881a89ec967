package com.jalralin.graphicproc.utils;

import android.graphics.Matrix;

import com.jalralin.graphicproc.graphicsitems.TextItem;

import java.util.Map;

import app.effects.state.KeyframeData;
import keyframe.KeyframeUtils;

/**
 * Recomputes the keyframe matrices of a text item for a given container size.
 */
public class VideoItemTransformUtils {

    /**
     * Applies the keyframe's matrix to the item, shifted so that the item is centred
     * in the container. Does nothing when no matrix is obtained for the keyframe.
     *
     * @param item        The item to transform.
     * @param keyframe    The keyframe whose matrix is applied.
     * @param outerWidth  The width of the container.
     * @param outerHeight The height of the container.
     */
    private static void applyMatrix(TextItem item, KeyframeData keyframe, float outerWidth, float outerHeight) {
        final Matrix matrix = KeyframeUtils.getMatrix(item, keyframe);
        if (matrix == null) {
            return;
        }
        final float itemWidth = item.getLetterSpacing();
        final float itemHeight = item.getLineSpacing();

        if (itemWidth != 0f && itemHeight != 0f) {
            matrix.preTranslate((outerWidth - itemWidth) / 2f, (outerHeight - itemHeight) / 2f);
        }
        float[] values = new float[9];
        matrix.getValues(values);
        item.setMatrixValues(values);
        item.onTransformChanged();
    }

    /**
     * Applies every keyframe of a copy of the item for the given container size and
     * hands the resulting keyframes back to the item. Does nothing when the item has
     * no keyframes.
     *
     * @param item        The item to align.
     * @param outerWidth  The width of the container.
     * @param outerHeight The height of the container.
     */
    public static void alignItem(TextItem item, float outerWidth, final float outerHeight) {
        if (item.getKeyframeCount() == 0) {
            return;
        }
        try {
            final TextItem tmp = (TextItem) item.clone();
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
