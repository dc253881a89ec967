/*
 * Moves each keyframe transform of a text item by half the gap between a target size and the
 * item's two spacing values. It works on a clone and copies the clone's keyframes back into the
 * original only after every keyframe has been processed.
 */
package com.jalralin.graphicproc.utils;

import android.graphics.Matrix;

import app.effects.state.KeyframeData;
import app.effects.state.KeyframeLayout;

import com.jalralin.graphicproc.graphicsitems.TextItem;

import java.util.Iterator;
import java.util.Map;

public class KeyframeTransformUtils {
    /**
     * Rebuilds the matrix for one keyframe and stores it on the item. For example, with tw 200, th
     * 80, w 100 and h 40 the pre-translation is (50, 20), applied before the existing transform.
     * If either spacing value is zero, the matrix is stored without the shift.
     */
    private static void centerItemMatrix(TextItem textItem, KeyframeData keyframeData, float tw, float th) {
        Matrix m = KeyframeLayout.getItemMatrix(textItem, keyframeData);
        if (m == null) {
            return;
        }
        float w = textItem.getLetterSpacing();
        float h = textItem.getLineSpacing();
        if (w != 0 && h != 0) {
            m.preTranslate((tw - w) / 2f, (th - h) / 2f);
        }
        float[] matrix = new float[9];
        m.getValues(matrix);
        textItem.setMatrixValues(matrix);
        textItem.onTransformChanged();
    }

    public static void centerKeyframes(TextItem textItem, float tw, float th) {
        if (textItem.getKeyframeCount() == 0) {
            return;
        }

        try {
            Map.Entry<Long, KeyframeData> entry;
            TextItem textItem2 = (TextItem) textItem.clone();
            Map<Long, KeyframeData> keyframes = textItem2.getKeyframes();
            Iterator<Map.Entry<Long, KeyframeData>> it = keyframes.entrySet().iterator();
            while (it.hasNext()) {
                entry = it.next();
                centerItemMatrix(textItem2, entry.getValue(), tw, th);
                // Updates the controller at the keyframe's absolute time, which is the clone's
                // source start plus the map key.
                textItem2.getController().updateKeyframe(textItem2.getSourceStart() + entry.getKey());
            }
            textItem.replaceKeyframes(textItem2.getKeyframes());
        } catch (Throwable th2) {
            th2.printStackTrace();
        }
    }
}
