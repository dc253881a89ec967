/*
 * Connects a PipItem to the keyframe system. captureValues snapshots the item's rotation,
 * normalized size and position, transform, color parameters and render parameters into a value
 * map. applyValues writes interpolated color values and a display position back. Both methods are
 * synchronized on this handler, so a capture and an apply cannot interleave on the same instance.
 * The map keys are produced at run time by StringDecoder.
 */
package com.jalralin.instashot.videoengine;

import android.util.SizeF;

import java.util.Map;

import keyframe.BaseItemKeyframeHandler;
import keyframe.KeyframeValues;
import strings.StringDecoder;

public class VideoParamsBridge extends BaseItemKeyframeHandler<PipItem> {
    public VideoParamsBridge(PipItem item) {
        super(item);
    }

    @Override
    protected synchronized void applyValues(Map<String, Object> values) {
        // Runs the base handler's apply first. It then returns early, leaving color and position
        // untouched, when the float array is missing or has fewer than 10 elements.
        super.applyValues(values);
        float[] resolution = KeyframeValues.getFloatArray(values, StringDecoder.decode("", ""));
        if (resolution == null || resolution.length < 10) {
            return;
        }

        float wcgR = KeyframeValues.getFloat(values, StringDecoder.decode("", ""));
        float wcgG = KeyframeValues.getFloat(values, StringDecoder.decode("", ""));
        float wcgB = KeyframeValues.getFloat(values, StringDecoder.decode("", ""));
        float brightness = KeyframeValues.getFloat(values, StringDecoder.decode("", ""));
        float contrast = KeyframeValues.getFloat(values, StringDecoder.decode("", ""));
        float saturation = KeyframeValues.getFloat(values, StringDecoder.decode("", ""));
        float hue = KeyframeValues.getFloat(values, StringDecoder.decode("", ""));

        // Brightness is written into both the color parameters and the display state. Elements 8
        // and 9 of the array become the display position.
        item.getColorParams().red = wcgR;
        item.getColorParams().green = wcgG;
        item.getColorParams().blue = wcgB;
        item.getColorParams().saturation = saturation;
        item.getColorParams().hue = hue;
        item.getColorParams().brightness = brightness;
        item.getColorParams().contrast = contrast;

        item.getDisplayState().setPosition(resolution[8], resolution[9]);
        item.getDisplayState().setBrightness(brightness);
    }

    @Override
    protected synchronized Map<String, Object> captureValues() {
        Map<String, Object> values = super.captureValues();
        // Positions and sizes are normalized by the larger canvas side, so that side must be
        // positive. Example on a 1080x1920 canvas: center (1020, 960) gives xTranslate
        // (1020-540)*2 = 960, stored as 960/1920 = 0.5. yTranslate is 0 there, and its term is
        // negated.
        float rotation = -item.getRotation();
        SizeF resolutionF = item.getRenderSize();
        int maxItemWidth = Math.max(item.getCanvasWidth(), item.getCanvasHeight());
        double width = item.getScale() * resolutionF.getWidth();
        float height = (float) (item.getScale() * resolutionF.getHeight() / (double) maxItemWidth);
        float xTranslate = (item.getCenterX() - item.getCanvasWidth() / 2f) * 2f;
        float yTranslate = -(item.getCenterY() - item.getCanvasHeight() / 2f) * 2f / maxItemWidth;
        // Padding enlarges both ratios, with the x growth divided by the item's aspect ratio.
        // Example: with scale 1, render width 960, larger side 1920 and padding 0, ratioX is 0.5.
        float widthRatio = item.getPadding() * 2f / item.ratioInfo.getRatio();
        float heightRatio = item.getPadding() * 2;
        float ratioX = (float) (width / maxItemWidth) * (1f + widthRatio);
        float ratioY = height * (1f + heightRatio);

        KeyframeValues.putDouble(values, StringDecoder.decode("", ""), rotation);
        KeyframeValues.putDouble(values, StringDecoder.decode("", ""), ratioX);
        KeyframeValues.putDouble(values, StringDecoder.decode("", ""), ratioY);
        KeyframeValues.putFloatArray(values, StringDecoder.decode("", ""), new float[]{xTranslate / maxItemWidth, yTranslate});
        KeyframeValues.putFloatArray(values, StringDecoder.decode("", ""), item.getTransformValues());
        KeyframeValues.putDouble(values, StringDecoder.decode("", ""), item.getColorParams().red);
        KeyframeValues.putDouble(values, StringDecoder.decode("", ""), item.getColorParams().green);
        KeyframeValues.putDouble(values, StringDecoder.decode("", ""), item.getColorParams().blue);
        KeyframeValues.putDouble(values, StringDecoder.decode("", ""), item.getColorParams().saturation);
        KeyframeValues.putDouble(values, StringDecoder.decode("", ""), item.getColorParams().hue);
        KeyframeValues.putDouble(values, StringDecoder.decode("", ""), item.getColorParams().brightness);
        KeyframeValues.putDouble(values, StringDecoder.decode("", ""), item.getColorParams().contrast);

        // Sized to 10 elements, the minimum length applyValues accepts for the array it reads.
        float[] resolution = new float[10];
        item.getRenderParams(resolution);
        KeyframeValues.putFloatArray(values, StringDecoder.decode("", ""), resolution);
        KeyframeValues.putFloatArray(values, StringDecoder.decode("", ""), item.getDisplayState().getPosition());
        KeyframeValues.putFloatArray(values, StringDecoder.decode("", ""), item.getDisplayState().getSize());

        return values;
    }
}
