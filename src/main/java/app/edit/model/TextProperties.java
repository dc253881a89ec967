/*
 * Stores the text styling of one item as a Gson-serialized set of fields with short serialized
 * keys. The constructor applies the reset defaults. Each setter returns early when the new value
 * equals the stored one, compared by == for numbers, TextUtils.equals for strings and
 * Arrays.equals for arrays; otherwise it stores the value and calls notifyChanged. copyFrom and
 * clone duplicate state, equals compares most fields with a 0.001 tolerance for floats, and
 * computeHeight derives a height from spacing and lineSpacing.
 */
package app.edit.model;

import android.content.Context;
import android.text.TextUtils;

import java.util.Arrays;

import alrevia.ItemTextUtils;
import strings.StringDecoder;
import com.google.gson.annotations.SerializedName;

public class TextProperties implements Cloneable {
    @SerializedName("TP_1")
    private int textColor;
    @SerializedName("TP_0")
    private int alignment;
    @SerializedName("TP_3")
    private float spacing;
    @SerializedName("TP_2")
    private int backgroundColor;
    @SerializedName("TP_7")
    private int gravity;
    @SerializedName("TP_10")
    private int[] shadowOffsets;
    @SerializedName("TP_9")
    private int maxLines;
    @SerializedName("TP_4")
    private float letterSpacing;
    @SerializedName("TP_6")
    private float lineSpacing;
    @SerializedName("TP_5")
    private float outlineWidth;
    @SerializedName("TP_16")
    private float shadowRadius;
    @SerializedName("TP_13")
    private float[] matrix;
    @SerializedName("TP_17")
    private float opacity;
    @SerializedName("TP_11")
    private float rotation;
    @SerializedName("TP_8")
    private int[] bounds;
    @SerializedName("TP_12")
    private float cornerRadius;
    @SerializedName("TP_14")
    private String fontPath;
    @SerializedName("TP_15")
    private String text;

    /**
     * Running reset here gives each new instance the same defaults, including fresh bounds and
     * shadowOffsets arrays, while matrix, fontPath and text stay null. When Gson deserializes
     * through this no-arg constructor, keys missing from the JSON keep these defaults.
     */
    public TextProperties() {
        reset();
    }

    private void notifyChanged(String text) {
    }

    public float getOutlineWidth() {
        return outlineWidth;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public String getText() {
        return text;
    }

    public int[] getBounds() {
        return bounds;
    }

    /**
     * Only letterSpacing, outlineWidth and lineSpacing are tested, and any one of them being
     * nonzero returns true; for example, lineSpacing 0.5 with the other two at 0 gives true.
     */
    public boolean hasSpacing() {
        return letterSpacing != 0.0F || outlineWidth != 0.0F || lineSpacing != 0.0F;
    }

    /**
     * matrix, fontPath and text keep their current values. New arrays are allocated for bounds and
     * shadowOffsets, so arrays handed out earlier by getBounds or getShadowOffsets are not changed
     * by the reset.
     */
    public void reset() {
        textColor = 255;
        spacing = 0.0F;
        backgroundColor = -1;
        maxLines = -1;
        shadowOffsets = new int[]{0, 0};
        lineSpacing = 0.0F;
        gravity = 0;
        rotation = 0.0F;
        cornerRadius = 0.0F;
        letterSpacing = 0.0F;
        outlineWidth = 0.0F;
        bounds = new int[]{-1, -1};
        alignment = 0;
        shadowRadius = 0.0F;
        opacity = 1.0F;
        notifyChanged(StringDecoder.decode("", ""));
    }

    public void setAlignment(int alignment) {
        // The early return keeps an unchanged value from reaching notifyChanged.
        if (this.alignment == alignment) {
            return;
        }
        this.alignment = alignment;
        notifyChanged(StringDecoder.decode("", ""));
    }

    public void setBackgroundColor(int backgroundColor) {
        if (this.backgroundColor == backgroundColor) {
            return;
        }
        this.backgroundColor = backgroundColor;
        notifyChanged(StringDecoder.decode("", ""));
    }

    public void setSpacing(float spacing) {
        // Like the other float setters, this uses ==, so NaN never matches itself and is always
        // stored, while 0.0f and -0.0f compare equal and the change is skipped.
        if (this.spacing == spacing) {
            return;
        }
        this.spacing = spacing;
        notifyChanged(StringDecoder.decode("", ""));
    }

    public void setFontPath(String fontPath) {
        // TextUtils.equals treats two nulls as equal, so setting null on a null fontPath returns
        // early.
        if (TextUtils.equals(this.fontPath, fontPath)) {
            return;
        }
        this.fontPath = fontPath;
        notifyChanged(StringDecoder.decode("", ""));
    }

    public void setCornerRadius(float cornerRadius) {
        if (this.cornerRadius == cornerRadius) {
            return;
        }
        this.cornerRadius = cornerRadius;
        notifyChanged(StringDecoder.decode("", ""));
    }

    public void setShadowOffsets(int[] shadowOffsets) {
        // Arrays.equals compares contents, so a different array holding the same elements is
        // skipped and the old array stays. Otherwise the given array is stored by reference, and
        // later changes the caller makes to it show through.
        if (Arrays.equals(this.shadowOffsets, shadowOffsets)) {
            return;
        }
        this.shadowOffsets = shadowOffsets;
        notifyChanged(StringDecoder.decode("", ""));
    }

    public void setMatrix(float[] matrix) {
        if (Arrays.equals(this.matrix, matrix)) {
            return;
        }
        this.matrix = matrix;
        notifyChanged(StringDecoder.decode("", ""));
    }

    public void setRotation(float rotation) {
        if (this.rotation == rotation) {
            return;
        }
        this.rotation = rotation;
        notifyChanged(StringDecoder.decode("", ""));
    }

    public void setMaxLines(int maxLines) {
        if (this.maxLines == maxLines) {
            return;
        }
        this.maxLines = maxLines;
        notifyChanged(StringDecoder.decode("", ""));
    }

    public void setShadowRadius(float shadowRadius) {
        if (this.shadowRadius == shadowRadius) {
            return;
        }
        this.shadowRadius = shadowRadius;
        notifyChanged(StringDecoder.decode("", ""));
    }

    public void setOpacity(float opacity) {
        if (this.opacity == opacity) {
            return;
        }
        this.opacity = opacity;
        notifyChanged(StringDecoder.decode("", ""));
    }

    public void setTextColor(int textColor) {
        if (this.textColor == textColor) {
            return;
        }
        this.textColor = textColor;
        notifyChanged(StringDecoder.decode("", ""));
    }

    public void setGravity(int gravity) {
        if (this.gravity == gravity) {
            return;
        }
        this.gravity = gravity;
        notifyChanged(StringDecoder.decode("", ""));
    }

    public void setLetterSpacing(float letterSpacing) {
        if (this.letterSpacing == letterSpacing) {
            return;
        }
        this.letterSpacing = letterSpacing;
        notifyChanged(StringDecoder.decode("", ""));
    }

    public void setOutlineWidth(float outlineWidth) {
        if (this.outlineWidth == outlineWidth) {
            return;
        }
        this.outlineWidth = outlineWidth;
        notifyChanged(StringDecoder.decode("", ""));
    }

    public void setLineSpacing(float lineSpacing) {
        if (this.lineSpacing == lineSpacing) {
            return;
        }

        this.lineSpacing = lineSpacing;
        notifyChanged(StringDecoder.decode("", ""));
    }

    public void setText(String text) {
        if (TextUtils.equals(this.text, text)) {
            return;
        }

        this.text = text;
        notifyChanged(StringDecoder.decode("", ""));
    }

    public void setBounds(int[] bounds) {
        if (Arrays.equals(this.bounds, bounds)) {
            return;
        }

        this.bounds = bounds;
        notifyChanged(StringDecoder.decode("", ""));
    }

    public float computeHeight(Context context) {
        // Only spacing is divided, by ItemTextUtils.getTenDp(context); lineSpacing and
        // getUnitScale() are added afterwards. For example, if getTenDp returned 10 and
        // getUnitScale returned 1, spacing 20 and lineSpacing 0.5 would give 2 + 0.5 + 1 = 3.5.
        return getSpacing() / ItemTextUtils.getTenDp(context) + getLineSpacing() + ItemTextUtils.getUnitScale();
    }

    public void copyFrom(TextProperties textProperties) {
        // bounds and shadowOffsets are copied into new arrays, with null kept as null, while
        // matrix is taken by reference, so both objects then share that array. Notification is
        // sent once at the end rather than per field, and the per-setter equality checks are
        // bypassed.
        textColor = textProperties.textColor;
        spacing = textProperties.spacing;
        backgroundColor = textProperties.backgroundColor;
        gravity = textProperties.gravity;
        maxLines = textProperties.maxLines;
        lineSpacing = textProperties.lineSpacing;
        letterSpacing = textProperties.letterSpacing;
        outlineWidth = textProperties.outlineWidth;
        alignment = textProperties.alignment;
        rotation = textProperties.rotation;
        cornerRadius = textProperties.cornerRadius;
        matrix = textProperties.matrix;
        fontPath = textProperties.fontPath;
        text = textProperties.text;
        bounds = textProperties.bounds != null ? Arrays.copyOf(textProperties.bounds, textProperties.bounds.length) : null;
        shadowOffsets = textProperties.shadowOffsets != null ? Arrays.copyOf(textProperties.shadowOffsets, textProperties.shadowOffsets.length) : null;
        shadowRadius = textProperties.shadowRadius;
        opacity = textProperties.opacity;
        notifyChanged(StringDecoder.decode("", ""));
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so each non-null array is then replaced with its
        // own copy. Strings need no copy because they are immutable.
        TextProperties textProperties = (TextProperties) super.clone();
        if (this.shadowOffsets != null) {
            textProperties.shadowOffsets = Arrays.copyOf(this.shadowOffsets, this.shadowOffsets.length);
        }
        if (this.bounds != null) {
            textProperties.bounds = Arrays.copyOf(this.bounds, this.bounds.length);
        }
        if (this.matrix != null) {
            textProperties.matrix = Arrays.copyOf(this.matrix, this.matrix.length);
        }
        return textProperties;
    }

    public int getAlignment() {
        return alignment;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof makes null return false and lets subclass instances compare. Float fields
        // count as equal within 0.001, so spacing 1.0 and 1.0005 match but 1.0 and 1.002 do not;
        // arrays are compared element by element.
        if (!(obj instanceof TextProperties)) {
            return false;
        }
        TextProperties other = (TextProperties) obj;
        return textColor == other.textColor
                && Math.abs(spacing - other.spacing) <= 0.001
                && backgroundColor == other.backgroundColor
                && maxLines == other.maxLines
                && Math.abs(cornerRadius - other.cornerRadius) <= 0.001f
                && Math.abs(rotation - other.rotation) <= 0.001f
                && Math.abs(rotation - other.rotation) <= 0.001f
                && Arrays.equals(shadowOffsets, other.shadowOffsets)
                && gravity == other.gravity
                && Arrays.equals(bounds, other.bounds)
                && alignment == other.alignment
                && Math.abs(lineSpacing - other.lineSpacing) <= 0.001
                && Math.abs(letterSpacing - other.letterSpacing) <= 0.001
                && Math.abs(outlineWidth - other.outlineWidth) <= 0.001
                && Math.abs(shadowRadius - other.shadowRadius) <= 0.001
                && Math.abs(opacity - other.opacity) <= 0.001;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public float getSpacing() {
        return spacing;
    }

    public String getFontPath() {
        return fontPath;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public int[] getShadowOffsets() {
        // Returns the stored array itself, so changing its elements changes this object without
        // any setter or notifyChanged call. Passing that same edited array back to
        // setShadowOffsets is then skipped, because Arrays.equals sees equal contents. getBounds
        // and getMatrix behave the same way.
        return shadowOffsets;
    }

    public float[] getMatrix() {
        return matrix;
    }

    public float getRotation() {
        return rotation;
    }

    public int getMaxLines() {
        return maxLines;
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public float getOpacity() {
        return opacity;
    }

    public int getTextColor() {
        // Holds 255 after reset unless a setter or copyFrom changed it.
        return textColor;
    }

    public int getGravity() {
        return gravity;
    }

    public float getLetterSpacing() {
        return letterSpacing;
    }
}
