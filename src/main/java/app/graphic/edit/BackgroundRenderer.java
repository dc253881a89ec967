package app.graphic.edit;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import app.model2.BorderStyle;

/**
 * Draws the label background behind a text item's text; it measures the text with its own paint,
 * which follows the item's typeface.
 */
public class BackgroundRenderer {
    private final Context context;
    private final BorderStyle properties;
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public BackgroundRenderer(Context context, BorderStyle properties) {
        this.context = context.getApplicationContext();
        this.properties = properties;
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
    }
}
