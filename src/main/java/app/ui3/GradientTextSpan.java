/*
 * Paints the spanned text with a horizontal linear gradient that runs from startColor to endColor
 * over the measured width of the given text.
 */
package app.ui3;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

public class GradientTextSpan extends CharacterStyle implements UpdateAppearance {
    private final int startColor;
    private final int endColor;
    private final String text;

    public GradientTextSpan(int startColor, int endColor, String text) {
        this.startColor = startColor;
        this.endColor = endColor;
        this.text = text;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        // The width comes from the current paint, so the gradient fits that string at the drawn
        // size; past it, CLAMP keeps endColor.
        float textWidth = tp.measureText(this.text);
        Shader shader = new LinearGradient(0.0f, 0.0f, textWidth, 0.0f, this.startColor, this.endColor, Shader.TileMode.CLAMP);
        tp.setShader(shader);
    }
}
