/*
 * Syncs a mosaic item with keyframe values. captureValues adds the item's center, rotation,
 * default scales, mosaic scale and blur offset to the map the base track builds. applyValues lets
 * the base track apply its share first, then pushes mosaic scale and blur back to the item. Both
 * methods are synchronized on the track, so a capture and an apply never interleave on one
 * instance.
 */
package app.effects.state;

import com.jalralin.graphicproc.graphicsitems.MosaicItem;

import java.util.Map;

public class MosaicItemState extends ItemKeyframeTrack<MosaicItem>{
    public MosaicItemState(MosaicItem mosaicItem) {
        super(mosaicItem);
    }

    @Override
    protected synchronized void applyValues(Map<String, Object> values) {
        super.applyValues(values);

        float bigScale = PropertyUtils.getFloatProperty(values, "scale") ;
        // The captured mosaic scale is scaleX times the overall scale, so dividing by the stored
        // scale recovers the per-axis factor. For example, a stored 1.0 with a stored scale of 2
        // gives sx 0.5. A scale of 0 makes this float division infinite or NaN.
        float sx = PropertyUtils.getFloatProperty(values, "mosaic_scale_x") / bigScale;
        float sy = PropertyUtils.getFloatProperty(values, "mosaic_scale_y") / bigScale;
        float blur = PropertyUtils.getFloatProperty(values, "mosaic_blur");

        item.setScaleAndOffset(sx, sy, blur);
    }

    @Override
    protected synchronized Map<String, Object> captureValues() {
        float[] mappedPoints = item.getCurrentPoints();
        float w = item.getLayoutWidth();
        float h = item.getLayoutHeight();
        // Center point relative to the layout center, scaled by the layout height
        float posX = (mappedPoints[8] - w / 2f) * 2f / h;
        float posY = -(mappedPoints[9] - h / 2f) * 2f / h;
        float rotation = -item.getRotation();
        float scaleX = item.getDefaultScaleY();
        float scaleY = item.getDefaultScaleX();
        Map<String, Object> values = super.captureValues();
        PropertyUtils.putDoubleProperty(values, "mosaic_scale_x", item.scaleX * item.getScale());
        PropertyUtils.putDoubleProperty(values, "mosaic_scale_y", item.scaleY * item.getScale());
        PropertyUtils.putDoubleProperty(values, "mosaic_blur", item.getProperty().offset);
        PropertyUtils.putDoubleProperty(values, "4X4_rotate", rotation);
        PropertyUtils.putDoubleProperty(values, "4X4_scale_x", scaleX);
        PropertyUtils.putDoubleProperty(values, "4X4_scale_y", scaleY);
        PropertyUtils.putFloatArrayProperty(values, "4X4_translate", new float[]{posX, posY});

        return values;
    }
}
