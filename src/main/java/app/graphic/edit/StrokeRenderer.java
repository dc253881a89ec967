package app.graphic.edit;

import android.text.TextPaint;

import app.model2.BorderStyle;

/**
 * Draws the outline of a text item's text with the item's paint, inset by the item's padding
 * inside its untransformed corner points.
 */
public class StrokeRenderer {
    private final BorderStyle properties;
    private final TextPaint paint;
    private final float[] points;
    private final int padding;

    public StrokeRenderer(BorderStyle properties, TextPaint paint, float[] points, int padding) {
        this.properties = properties;
        this.paint = paint;
        this.points = points;
        this.padding = padding;
    }
}
