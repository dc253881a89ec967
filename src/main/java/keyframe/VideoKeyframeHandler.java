/*
 * Keyframes a video item's pose plus scale and playback values. Capture stores the base values,
 * the scaled X and Y, the adjust-info offset, negated rotation, the default scales, and a
 * normalized position from indices 8 and 9 of getCurrentPoints. Apply runs the base apply, divides
 * the two stored scales by a reference scale, and passes them with a progress value to
 * setScaleAndProgress.
 */
package keyframe;

import com.jalralin.graphicproc.graphicsitems.ImageItem4;

import java.util.Map;

import strings.StringDecoder;

public class VideoKeyframeHandler extends BaseItemKeyframeHandler<ImageItem4> {

    public VideoKeyframeHandler(ImageItem4 item) {
        super(item);
    }

    @Override
    protected synchronized void applyValues(Map<String, Object> values) {
        super.applyValues(values);
        float refScale = KeyframeValues.getFloat(values, StringDecoder.decode("", ""));
        float scaleX = KeyframeValues.getFloat(values, StringDecoder.decode("", ""));
        float scaleY = KeyframeValues.getFloat(values, StringDecoder.decode("", ""));
        float progress = KeyframeValues.getFloat(values, StringDecoder.decode("", ""));

        // Each scale is relative to the reference value: scaleX 1.5 with refScale 0.75 passes 2.
        item.setScaleAndProgress(scaleX / refScale, scaleY / refScale, progress);
    }

    @Override
    protected synchronized Map<String, Object> captureValues() {
        float[] boundsPs = item.getCurrentPoints();
        float posX = ((boundsPs[8] - item.getLayoutWidth() / 2f) * 2f) / item.getLayoutHeight();
        float posY = -((boundsPs[9] - item.getLayoutHeight() / 2f) * 2f) / item.getLayoutHeight();
        float rotation = -item.getRotation();
        float scaleY = item.getDefaultScaleY();
        float scaleX = item.getDefaultScaleX();
        Map<String, Object> values = super.captureValues();
        // These two store each per-axis scale multiplied by getScale, so the overall scale is
        // folded into each value.
        KeyframeValues.putDouble(values, StringDecoder.decode("", ""), item.scaleX * item.getScale());
        KeyframeValues.putDouble(values, StringDecoder.decode("", ""), item.scaleY * item.getScale());
        KeyframeValues.putDouble(values, StringDecoder.decode("", ""), item.getAdjustInfo().offset);
        KeyframeValues.putDouble(values, StringDecoder.decode("", ""), rotation);
        KeyframeValues.putDouble(values, StringDecoder.decode("", ""), scaleY);
        KeyframeValues.putDouble(values, StringDecoder.decode("", ""), scaleX);
        KeyframeValues.putFloatArray(values, StringDecoder.decode("", ""), new float[]{posX, posY});
        return values;
    }
}
