/*
 * Stores the style, paint, padding array and border width given to its constructor. The array is
 * kept as a reference, so later changes the caller makes to its contents are seen here.
 */
package alrevia;

import android.graphics.Paint;

import app.model2.BorderStyle;

public class TextColorHelper {
    private final String TAG = "TextColor";
    private final Paint paint;
    private final float borderWidth;
    private BorderStyle textItem;

    private float[] padding;


    public TextColorHelper(BorderStyle style, Paint paint, float[] paddingArray, float borderWidth) {
        this.paint = paint;
        this.padding = paddingArray;
        this.borderWidth = borderWidth;
        this.textItem = style;
    }
}
