/*
 * Same capture as the image handler, but for ImageItem2 and reading getBoundsPoints. The point at
 * indices 8 and 9 becomes a layout-height-normalized position, stored with negated rotation and
 * the default X and Y scales after the base capture.
 */
package keyframe;

import com.jalralin.graphicproc.graphicsitems.ImageItem2;

import java.util.Map;

import strings.StringDecoder;

public class StickerKeyframeHandler extends BaseItemKeyframeHandler<ImageItem2> {
    public StickerKeyframeHandler(ImageItem2 item) {
        super(item);
    }


    @Override
    protected synchronized Map<String, Object> captureValues() {
        float[] bounds = item.getBoundsPoints();
        float posX = ((bounds[8] - item.getLayoutWidth() / 2f) * 2f) / item.getLayoutHeight();
        float posY = -((bounds[9] - item.getLayoutHeight() / 2f) * 2f) / item.getLayoutHeight();
        // Rotation is stored negated, so a 30 degree item rotation is recorded as -30.
        float rotation = -item.getRotation();
        float scaleY = item.getDefaultScaleY();
        float scaleX = item.getDefaultScaleX();
        Map<String, Object> values = super.captureValues();
        KeyframeValues.putDouble(values, StringDecoder.decode("", ""), rotation);
        KeyframeValues.putDouble(values, StringDecoder.decode("", ""), scaleY);
        KeyframeValues.putDouble(values, StringDecoder.decode("", ""), scaleX);
        KeyframeValues.putFloatArray(values, StringDecoder.decode("", ""), new float[]{posX, posY});
        return values;
    }
}
