package app.graphic.edit;

import app.model2.BorderStyle;

/**
 * Draws the text of a text item; holds the item's text properties and its untransformed corner
 * points, which the item keeps up to date.
 */
public class TextRenderer {
    private final BorderStyle properties;
    private final float[] points;

    public TextRenderer(BorderStyle properties, float[] points) {
        this.properties = properties;
        this.points = points;
    }
}
