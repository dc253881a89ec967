/*
 * Extends KeyframeTrack with opacity and layout values that the item handlers share. Capture adds
 * opacity, layout width and height, and the bounds rectangle to whatever the superclass captured.
 * Apply lets the superclass apply first, then tells the item its transform changed, then sets
 * opacity.
 */
package keyframe;

import android.graphics.RectF;

import app.effects.state.KeyframeTrack;
import com.jalralin.graphicproc.graphicsitems.BorderedGraphicItem;

import java.util.Map;

import strings.StringDecoder;

/**
 * Base handler including opacity and bounds animation support.
 */
public class BaseItemKeyframeHandler<T extends BorderedGraphicItem> extends KeyframeTrack<T> {
    public BaseItemKeyframeHandler(T item) {
        super(item);
    }

    @Override
    protected synchronized void applyValues(Map<String, Object> values) {
        super.applyValues(values);
        item.onTransformChanged();
        // A missing or non-numeric opacity entry reads as 0.
        float opacity = KeyframeValues.getFloat(values, StringDecoder.decode("", ""));
        item.setOpacityQuiet(opacity);
    }


    @Override
    protected synchronized Map<String, Object> captureValues() {
        Map<String, Object> values = super.captureValues();
        KeyframeValues.putDouble(values, StringDecoder.decode("", ""), item.getOpacity());
        KeyframeValues.putDouble(values, StringDecoder.decode("", ""), item.getLayoutWidth());
        KeyframeValues.putDouble(values, StringDecoder.decode("", ""), item.getLayoutHeight());

        RectF bounds = item.getBounds();
        // Bounds go in as left, top, right, bottom, which putFloatArray stores as a list of four
        // doubles.
        float[] arra = new float[]{bounds.left, bounds.top, bounds.right, bounds.bottom};
        KeyframeValues.putFloatArray(values, StringDecoder.decode("", ""), arra);
        return values;
    }
}
