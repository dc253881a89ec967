/*
 * Holds a TextPaint set up for outlined text, together with the given border style, a separate
 * default style and the screen density.
 */
package alrevia;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import app.model2.BorderStyle;

public class TextBorderRenderer {

    private final String tag = "TextBorder";
    private Context context;
    private final TextPaint textPaint;

    private BorderStyle borderStyle;
    private final BorderStyle defaultStyle;

    private final float epsilon = 0.0001f;
    private final float densityScale;

    public TextBorderRenderer(Context context, BorderStyle style) {
        this.context = context;
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // FILL_AND_STROKE with round joins and caps makes a stroke width thicken each glyph with
        // rounded corners rather than outline it alone.
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setStrokeJoin(Paint.Join.ROUND);
        textPaint.setStrokeCap(Paint.Cap.ROUND);
        this.borderStyle = style;
        this.defaultStyle = new BorderStyle();
        this.densityScale = ScreenMetrics.getDensity(context);
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
    }

}
