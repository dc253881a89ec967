/*
 * Extends the bordered-item capture for image items with four extra "4X4_" properties: a rotation,
 * two scales and a translation. The rotation is the item's rotation negated, and the translation
 * comes from matrix values 8 and 9, re-expressed relative to the layout's centre and layout
 * height. Applying keyframes is inherited unchanged.
 */
package app.effects.state;

import com.jalralin.graphicproc.graphicsitems.ImageItem;

import java.util.Map;

public class ImageKeyframeTrack extends ItemKeyframeTrack<ImageItem> {

    public ImageKeyframeTrack(ImageItem imageItem) {
        super(imageItem);
    }

    @Override
    protected synchronized Map<String, Object> captureValues() {
        float[] matrixValues = item.getMatrixValues();
        // build 4x4 float matrix
        float x4 = (matrixValues[8] - item.getLayoutWidth() / 2.0f) * 2 / item.getLayoutHeight();
        float y4 = -(matrixValues[9] - item.getLayoutHeight() / 2.0f) * 2 / item.getLayoutHeight();
        float r4 = -item.getRotation();
        float sx4 = item.getDefaultScaleY();
        float sy4 = item.getDefaultScaleX();
        // The parent map (base transform, alpha, layout size and bounds) is built first, and the
        // "4X4_" keys are added onto that same map.
        Map<String, Object> values = super.captureValues();
        PropertyUtils.putDoubleProperty(values, "4X4_rotate", r4);
        PropertyUtils.putDoubleProperty(values, "4X4_scale_x", sx4);
        PropertyUtils.putDoubleProperty(values, "4X4_scale_y", sy4);
        PropertyUtils.putFloatArrayProperty(values, "4X4_translate", new float[]{x4, y4});
        return values;
    }
}
