/*
 * Holds the style of one text item: opacity, outline, background label, shadow, text colors,
 * angle, spacing, text and font, stored by Gson under short "TP_n" keys. Each setter compares the
 * new value with the current one and, only when it differs, stores it and passes that field's
 * serialized key to the optional listener. reset and copyFrom replace many fields at once and
 * report "ALL" instead. clone and copyFrom copy the color arrays, and equals compares float fields
 * with a 0.001 tolerance.
 */
package app.model2;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import java.util.Arrays;

import alrevia.ItemTextUtils;
import com.google.gson.annotations.SerializedName;

/**
 * 文字样式
 */
public class BorderStyle implements Cloneable {

    /**
     * Receives the serialized key of the field that changed, for example "TP_0" after setAngle, or
     * "ALL" after reset or copyFrom.
     */
    public interface ChangeListener {
        void onChanged(String property);
    }

    /**
     * 透明度
     */
    @SerializedName("TP_1")
    private int opacity;

    /**
     * 描边大小
     */
    @SerializedName("TP_3")
    private float borderSize;

    /**
     * 描边颜色
     */
    @SerializedName("TP_2")
    private int borderColor;

    /**
     * 类型
     */
    @SerializedName("TP_9")
    private int labelType;

    /**
     * 背景颜色
     */
    @SerializedName("TP_10")
    private int[] labelColor;

    /**
     * 背景圆角大小
     */
    @SerializedName("TP_11")
    private float labelRadius;

    /**
     * 背景描边大小
     */
    @SerializedName("TP_12")
    private float labelBorder;

    /**
     * 背景 Padding
     */
    @SerializedName("TP_13")
    private float[] labelPadding;

    /**
     * 阴影大小
     */
    @SerializedName("TP_6")
    private float shadowRadius;

    /**
     * 阴影颜色
     */
    @SerializedName("TP_7")
    private int shadowColor;

    /**
     * 阴影偏移
     */
    @SerializedName("TP_4")
    private float shadowDx;

    /**
     * 阴影偏移
     */
    @SerializedName("TP_5")
    private float shadowDy;

    /**
     * 文字颜色
     */
    @SerializedName("TP_8")
    private int[] textColor;

    /**
     * 角度
     */
    @SerializedName("TP_0")
    private int angle;

    /**
     * 字符间隔
     */
    @SerializedName("TP_16")
    private float letterSpace;

    /**
     * 行间距
     */
    @SerializedName("TP_17")
    private float lineSpace;

    /**
     * 文字
     */
    @SerializedName("TP_14")
    private String text;

    /**
     * 字体
     */
    @SerializedName("TP_15")
    private String font;

    /**
     * Transient, so Gson neither writes nor reads it. While it is null, notifyChanged drops every
     * change report.
     */
    private transient ChangeListener listener;

    /**
     * Running reset here gives a new instance the same defaults that reset restores. text, font
     * and labelPadding are not touched by reset, so they start as null.
     */
    public BorderStyle() {
        reset();
    }

    private void notifyChanged(String property) {
        if (listener == null) {
            return;
        }
        listener.onChanged(property);
    }

    /**
     * Only the fields assigned below are restored; text, font and labelPadding keep their current
     * values. The two color arrays are created fresh, so arrays handed out earlier by the getters
     * are left unchanged.
     */
    public void reset() {
        opacity = 255;
        borderSize = 0;
        borderColor = Color.WHITE;
        labelType = -1;
        labelColor = new int[]{Color.TRANSPARENT, Color.TRANSPARENT};
        shadowRadius = 0;
        shadowColor = Color.TRANSPARENT;
        labelRadius = 0;
        labelBorder = 0;
        shadowDx = shadowDy = 0;
        textColor = new int[]{Color.WHITE, Color.WHITE};
        angle = 0;
        letterSpace = 0;
        lineSpace = 1.0f;
        // A single "ALL" report stands for every field reset above, whether or not any of them
        // actually changed.
        notifyChanged("ALL");
    }

    /**
     * The equality check makes repeated calls with the same value silent: setting angle 90 twice
     * reports "TP_0" only once.
     */
    public void setAngle(int angle) {
        if (this.angle == angle) {
            return;
        }
        this.angle = angle;
        notifyChanged("TP_0");
    }

    public void setBorderColor(int borderColor) {
        if (this.borderColor == borderColor) {
            return;
        }
        this.borderColor = borderColor;
        notifyChanged("TP_2");
    }

    public void setBorderSize(float borderSize) {
        if (this.borderSize == borderSize) {
            return;
        }
        this.borderSize = borderSize;
        notifyChanged("TP_3");
    }

    /**
     * TextUtils.equals treats two nulls as equal, so clearing text that is already null reports
     * nothing.
     */
    public void setText(String text) {
        if (TextUtils.equals(this.text, text)) {
            return;
        }
        this.text = text;
        notifyChanged("TP_14");
    }

    public void setLabelBorder(float labelBorder) {
        if (this.labelBorder == labelBorder) {
            return;
        }
        this.labelBorder = labelBorder;
        notifyChanged("TP_12");
    }

    /**
     * Arrays.equals compares contents, so a new array with the same colors reports nothing. The
     * array is kept by reference, so changing it in place later alters this style without any
     * report.
     */
    public void setLabelColor(int[] color) {
        if (Arrays.equals(this.labelColor, color)) {
            return;
        }
        this.labelColor = color;
        notifyChanged("TP_10");
    }

    public void setLabelPadding(float[] labelPadding) {
        if (Arrays.equals(this.labelPadding, labelPadding)) {
            return;
        }
        this.labelPadding = labelPadding;
        notifyChanged("TP_13");
    }

    public void setLabelRadius(float labelRadius) {
        if (this.labelRadius == labelRadius) {
            return;
        }
        this.labelRadius = labelRadius;
        notifyChanged("TP_11");
    }

    public void setLabelType(int labelType) {
        if (this.labelType == labelType) {
            return;
        }
        this.labelType = labelType;
        notifyChanged("TP_9");
    }

    public void setLetterSpace(float letterSpace) {
        if (this.letterSpace == letterSpace) {
            return;
        }
        this.letterSpace = letterSpace;
        notifyChanged("TP_16");
    }

    public void setLineSpace(float lineSpace) {
        if (this.lineSpace == lineSpace) {
            return;
        }
        this.lineSpace = lineSpace;
        notifyChanged("TP_17");
    }

    public void setOpacity(int opacity) {
        if (this.opacity == opacity) {
            return;
        }
        this.opacity = opacity;
        notifyChanged("TP_1");
    }

    public void setShadowColor(int shadowColor) {
        if (this.shadowColor == shadowColor) {
            return;
        }
        this.shadowColor = shadowColor;
        notifyChanged("TP_7");
    }

    public void setShadowDx(float shadowDx) {
        if (this.shadowDx == shadowDx) {
            return;
        }
        this.shadowDx = shadowDx;
        notifyChanged("TP_4");
    }

    public void setShadowDy(float shadowDy) {
        if (this.shadowDy == shadowDy) {
            return;
        }
        this.shadowDy = shadowDy;
        notifyChanged("TP_5");
    }

    public void setShadowRadius(float shadowRadius) {
        if (this.shadowRadius == shadowRadius) {
            return;
        }
        this.shadowRadius = shadowRadius;
        notifyChanged("TP_6");
    }

    public void setFont(String font) {
        if (TextUtils.equals(this.font, font)) {
            return;
        }
        this.font = font;
        notifyChanged("TP_15");
    }

    public void setTextColor(int[] textColor) {
        if (Arrays.equals(this.textColor, textColor)) {
            return;
        }
        this.textColor = textColor;
        notifyChanged("TP_8");
    }

    /**
     * Sums three terms: borderSize divided by ItemTextUtils.getTenDp(context), then shadowRadius,
     * then ItemTextUtils.getUnitScale(). For example, with borderSize 15, getTenDp returning 30
     * and shadowRadius 2, the first two terms give 0.5 + 2 = 2.5 before the unit scale is added.
     */
    public float getScaledSpacing(Context context) {
        return getBorderSize() / ItemTextUtils.getTenDp(context) + getShadowRadius() + ItemTextUtils.getUnitScale();
    }

    /**
     * Copies every field from src. textColor and labelColor are copied into new arrays, but
     * labelPadding is shared with src by reference. This style keeps its own listener unless src
     * has one, and "ALL" is reported even when nothing differs.
     */
    public void copyFrom(BorderStyle src) {
        this.borderColor = src.borderColor;
        this.borderSize = src.borderSize;
        this.opacity = src.opacity;
        this.shadowColor = src.shadowColor;
        this.labelType = src.labelType;
        this.shadowRadius = src.shadowRadius;
        this.shadowDy = src.shadowDy;
        this.shadowDx = src.shadowDx;
        this.angle = src.angle;
        this.labelRadius = src.labelRadius;
        this.labelBorder = src.labelBorder;
        this.labelPadding = src.labelPadding;
        this.text = src.text;
        this.font = src.font;
        if (src.listener != null) {
            this.listener = src.listener;
        }

        this.textColor = src.textColor != null ? Arrays.copyOf(src.textColor, src.textColor.length) : null;
        this.labelColor = src.labelColor != null ? Arrays.copyOf(src.labelColor, src.labelColor.length) : null;
        this.lineSpace = src.lineSpace;
        this.letterSpace = src.letterSpace;
        // The report goes to the listener in place after the copy, which may be the one just taken
        // from src.
        notifyChanged("ALL");
    }

    /**
     * super.clone copies every field as it stands, including the listener, so the clone reports to
     * the same listener. The three arrays are then copied so that editing one style's arrays
     * leaves the other's alone. Strings are immutable and can be shared.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        BorderStyle style = (BorderStyle) super.clone();

        if (labelColor != null) {
            style.labelColor = Arrays.copyOf(labelColor, labelColor.length);
        }

        if (textColor != null) {
            style.textColor = Arrays.copyOf(textColor, textColor.length);
        }

        if (labelPadding != null) {
            style.labelPadding = Arrays.copyOf(labelPadding, labelPadding.length);
        }

        return style;
    }

    public int getAngle() {
        return angle;
    }

    /**
     * Float fields count as equal when they differ by at most 0.001, so a borderSize of 2.0
     * matches 2.0005. text, font and labelPadding are not compared, so two styles with different
     * text can be equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof BorderStyle)) {
            return false;
        }

        BorderStyle src = (BorderStyle) obj;

        return this.opacity == src.opacity &&
                Math.abs(this.borderSize-src.borderSize) <= 0.001 &&
                this.borderColor == src.borderColor &&
                this.labelType == src.labelType &&
                Math.abs(this.labelRadius-src.labelRadius) <= 0.001F &&
                Math.abs(this.labelBorder-src.labelBorder) <= 0.001F &&
                Math.abs(this.labelBorder-src.labelBorder) <= 0.001F &&
                Arrays.equals(this.labelColor, src.labelColor) &&
                this.shadowColor == src.shadowColor &&
                Arrays.equals(this.textColor, src.textColor) &&
                this.angle == src.angle &&
                Math.abs(this.shadowRadius - src.shadowRadius) <= 0.001 &&
                Math.abs(this.shadowDx - src.shadowDx) <= 0.001 &&
                Math.abs(this.shadowDy - src.shadowDy) <= 0.001 &&
                Math.abs(this.letterSpace - src.letterSpace) <= 0.001 &&
                Math.abs(this.lineSpace - src.lineSpace) <= 0.001;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public float getBorderSize() {
        return borderSize;
    }

    public String getText() {
        return text;
    }

    public float getLabelBorder() {
        return labelBorder;
    }

    public int[] getLabelColor() {
        return labelColor;
    }

    public float[] getLabelPadding() {
        return labelPadding;
    }

    public float getLabelRadius() {
        return labelRadius;
    }

    public int getLabelType() {
        return labelType;
    }

    public float getLetterSpace() {
        return letterSpace;
    }

    public float getLineSpace() {
        return lineSpace;
    }

    public int getOpacity() {
        return opacity;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public float getShadowDx() {
        return shadowDx;
    }

    public float getShadowDy() {
        return shadowDy;
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public String getFont() {
        return font;
    }

    public int[] getTextColor() {
        return textColor;
    }

    /**
     * Any non-zero offset or radius counts as a shadow. shadowColor is not checked, so a
     * transparent shadow with radius 3 still returns true.
     */
    public boolean hasShadow() {
        return shadowDx != 0 || shadowDy != 0 || shadowRadius != 0;
    }
}
