/*
 * Stores a PipItem's transform and mask settings in keyframe property maps. captureValues writes
 * the item's OpenGL transform terms, point arrays and mask parameters into a map. applyValues
 * reads the mask parameters back onto the item and positions the mask renderer. Both methods lock
 * on the provider and call the base class first, so its properties are handled before the PIP
 * ones.
 */
package com.jalralin.instashot.videoengine;

import android.util.SizeF;

import app.effects.state.ItemKeyframeTrack;
import app.effects.state.PropertyUtils;

import java.util.Map;

public class PipPropertyProvider extends ItemKeyframeTrack<PipItem> {
    public PipPropertyProvider(PipItem item) {
        super(item);
    }

    @Override
    protected synchronized void applyValues(Map<String, Object> props) {
        super.applyValues(props);

        // Mask values are applied only when the map holds PROP_PIP_MASK_DST_POS with at least 10
        // entries; otherwise the mask keeps its current parameters.
        float[] curPoints = PropertyUtils.getFloatArrayProperty(props, "PROP_PIP_MASK_DST_POS");
        if (curPoints != null && curPoints.length >= 10) {
            float offsetXToBound = PropertyUtils.getFloatProperty(props, "pip_mask_rotate");
            float w = PropertyUtils.getFloatProperty(props, "pip_mask_scale_x");
            float h = PropertyUtils.getFloatProperty(props, "pip_mask_scale_y");
            float beta = PropertyUtils.getFloatProperty(props, "pip_mask_blur");
            float br = PropertyUtils.getFloatProperty(props, "pip_mask_corner");
            float offsetXFromOrigin = PropertyUtils.getFloatProperty(props, "pip_mask_translate_x");
            float offsetYFromOrigin = PropertyUtils.getFloatProperty(props, "pip_mask_translate_y");
            item.getMaskParams().rotation = offsetXToBound;
            item.getMaskParams().scaleX = w;
            item.getMaskParams().scaleY = h;
            item.getMaskParams().translationX = offsetXFromOrigin;
            item.getMaskParams().translationY = offsetYFromOrigin;

            item.getMaskParams().blur = beta;
            item.getMaskParams().corner = br;

            // Entries 8 and 9 are the center pair of the stored points, so the renderer moves to
            // the stored center; its opacity takes the blur value.
            item.getRenderer().moveByOffset(curPoints[8], curPoints[9]);
            item.getRenderer().setOpacity(beta);
        }
    }

    @Override
    protected synchronized Map<String, Object> captureValues() {
        Map<String, Object> props = super.captureValues();
        // Rotation is negated, and scale and translation use the same formulas as
        // PipItem.onTransformChanged, so the stored 4X4_ values match its cached matrix terms.
        float pipRotation = -item.getRotation();
        SizeF mSize = item.getBaseSize();
        int maxLen = Math.max(item.getLayoutWidth(), item.getLayoutHeight());

        float scaleX = (float) ((item.getScale() * mSize.getWidth()) / (double) maxLen)
                * (1 + 2 * item.getBorderRatio() / item.clip.getCropAspect());
        float scaleY = (float) ((item.getScale() * mSize.getHeight()) / (double) maxLen)
                * (1 + 2 * item.getBorderRatio());
        float translationX = (item.getCenterX() - item.getLayoutWidth() / 2.0F) * 2.0F;
        float translationY = -(item.getCenterY() - item.getLayoutHeight() / 2.0F) * 2.0F;

        PropertyUtils.putDoubleProperty(props, "4X4_rotate", pipRotation);
        PropertyUtils.putDoubleProperty(props, "4X4_scale_x", scaleX);
        PropertyUtils.putDoubleProperty(props, "4X4_scale_y", scaleY);
        // Translation is stored in units of half the longer layout side: a center 270 px right of
        // the middle in a 1920-long layout gives 0.28125.
        PropertyUtils.putFloatArrayProperty(props, "4X4_translate",
                new float[]{translationX / (float) maxLen,
                        translationY / (float) maxLen});

        PropertyUtils.putFloatArrayProperty(props, "pip_current_pos", item.getCurrentPoints());
        PropertyUtils.putDoubleProperty(props, "pip_mask_rotate", item.getMaskParams().rotation);
        PropertyUtils.putDoubleProperty(props, "pip_mask_scale_x", item.getMaskParams().scaleX);
        PropertyUtils.putDoubleProperty(props, "pip_mask_scale_y", item.getMaskParams().scaleY);
        PropertyUtils.putDoubleProperty(props, "pip_mask_translate_x", item.getMaskParams().translationX);
        PropertyUtils.putDoubleProperty(props, "pip_mask_translate_y", item.getMaskParams().translationY);

        PropertyUtils.putDoubleProperty(props, "pip_mask_blur", item.getMaskParams().blur);
        PropertyUtils.putDoubleProperty(props, "pip_mask_corner", item.getMaskParams().corner);

        // pip_src_pos holds the unmapped bordered corners from computeCornerPoints. The two DST
        // keys take the renderer's view and rotated points, and applyValues reads
        // PROP_PIP_MASK_DST_POS back.
        float[] pipPos = new float[10];
        item.computeCornerPoints(pipPos);
        PropertyUtils.putFloatArrayProperty(props, "pip_src_pos", pipPos);
        PropertyUtils.putFloatArrayProperty(props, "PROP_PIP_MASK_DST_PIP", item.getRenderer().getViewPoints());
        PropertyUtils.putFloatArrayProperty(props, "PROP_PIP_MASK_DST_POS", item.getRenderer().getRotatedPoints());
        return props;
    }
}
