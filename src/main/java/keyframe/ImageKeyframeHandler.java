/*
 * Records an image item's pose for keyframes. It takes the point at indices 8 and 9 of
 * getBoundPoints and converts it to layout-height-normalized coordinates. It stores that position
 * with negated rotation and the default X and Y scales on top of the base capture.
 */
package keyframe;

import com.jalralin.graphicproc.graphicsitems.ImageItem;
import strings.StringDecoder;

import java.util.Map;

public class ImageKeyframeHandler extends BaseItemKeyframeHandler<ImageItem> {
    public ImageKeyframeHandler(ImageItem item) {
        super(item);
    }


    @Override
    protected synchronized Map<String, Object> captureValues() {
        float[] boundsPs = item.getBoundPoints();
        // For a 1000x2000 layout and point (750, 500): posX = (250 * 2) / 2000 = 0.25 and posY =
        // -((-500) * 2) / 2000 = 0.5.
        float posX = ((boundsPs[8] - item.getLayoutWidth() / 2f) * 2f) / item.getLayoutHeight();
        float posY = -((boundsPs[9] - item.getLayoutHeight() / 2f) * 2f) / item.getLayoutHeight();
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
