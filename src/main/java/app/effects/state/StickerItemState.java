/*
 * Captures a sticker item's placement for keyframes by adding rotation, default scales and a
 * center position normalized to the layout height on top of what the base track captures. Only
 * capture is overridden, so applying values is left to the base track.
 */
package app.effects.state;

import com.jalralin.graphicproc.graphicsitems.StickerItem;

import java.util.Map;

public class StickerItemState extends ItemKeyframeTrack<StickerItem> {

    public StickerItemState(StickerItem item) {
        super(item);
    }

    @Override
    protected synchronized Map<String, Object> captureValues() {
        float[] mappedPoints = item.getMappedPoints();
        float w = item.getLayoutWidth();
        float h = item.getLayoutHeight();
        // Center point relative to the layout center, scaled by the layout height
        float posX = (mappedPoints[8] - w / 2f) * 2f / h;
        // Screen y grows downward but this value grows upward. In a 1080x1920 layout, a center at
        // y 480 gives -(480 - 960) * 2 / 1920 = 0.5.
        float posY = -(mappedPoints[9] - h / 2f) * 2f / h;
        // Rotation is stored with its sign flipped.
        float rotation = -item.getRotation();
        float scaleX = item.getDefaultScaleY();
        float scaleY = item.getDefaultScaleX();
        Map<String, Object> values = super.captureValues();
        PropertyUtils.putDoubleProperty(values, "4X4_rotate", rotation);
        PropertyUtils.putDoubleProperty(values, "4X4_scale_x", scaleX);
        PropertyUtils.putDoubleProperty(values, "4X4_scale_y", scaleY);
        PropertyUtils.putFloatArrayProperty(values, "4X4_translate", new float[]{posX, posY});
        return values;
    }
}
