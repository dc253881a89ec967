/*
 * Wraps one BorderStyle and turns each change made through it into a property-change event
 * carrying the old and new values. Every setter follows the same three steps: copy the current
 * style into a snapshot, change the wrapped style, then fire an event by property name. The event
 * reads its old value from the snapshot and its new value from the wrapped style. Listeners are
 * added and removed through the PropertyChangeHelper, whose event source is this helper.
 */
package app.model2;

import com.jalralin.graphicproc.utils.PropertyChangeHelper;

import java.beans.PropertyChangeListener;

/**
 * 文字属性 BorderStyle 辅助类
 * 提供回调
 */
public class TextEditorHelper implements Cloneable {
    /**
     * This is the caller's object, not a copy. Changes made here are visible to whoever passed it
     * in, and changes made on it directly fire no events here.
     */
    private BorderStyle textProperty;
    /**
     * A scratch copy of the style taken just before each change. It is overwritten on every setter
     * call, so it holds only the most recent previous state.
     */
    private BorderStyle oldProperty;
    private final transient PropertyChangeHelper changeSupport;

    /**
     * The snapshot starts equal to the style, so any event fired before the first change reports
     * identical old and new values.
     */
    public TextEditorHelper(BorderStyle style) {
        this.changeSupport = new PropertyChangeHelper(this);
        this.textProperty = style;
        oldProperty = new BorderStyle();
        oldProperty.copyFrom(style);
    }

    /**
     * Chooses a fire method by value type: floats use fireFloatChange, int arrays use
     * fireIntArrayChange, and ints and objects use firePropertyChange. A name not listed here
     * fires nothing.
     */
    private void notifyChange(String property) {
        switch (property) {
            case "Angle" -> changeSupport.firePropertyChange("Angle", oldProperty.getAngle(), textProperty.getAngle());
            case "BorderSize" -> changeSupport.fireFloatChange("BorderSize", oldProperty.getBorderSize(), textProperty.getBorderSize());
            case "BorderColor" -> changeSupport.firePropertyChange("BorderColor", oldProperty.getBorderColor(), textProperty.getBorderColor());
            case "Opacity" -> changeSupport.firePropertyChange("Opacity", oldProperty.getOpacity(), textProperty.getOpacity());
            case "LabelType" -> changeSupport.firePropertyChange("LabelType", oldProperty.getLabelType(), textProperty.getLabelType());
            case "LabelColor" -> changeSupport.fireIntArrayChange("LabelColor", oldProperty.getLabelColor(), textProperty.getLabelColor());
            case "LabelRadius" -> changeSupport.fireFloatChange("LabelRadius", oldProperty.getLabelRadius(), textProperty.getLabelRadius());
            case "LabelBorder" -> changeSupport.fireFloatChange("LabelBorder", oldProperty.getLabelBorder(), textProperty.getLabelBorder());
            case "LabelPadding" -> changeSupport.firePropertyChange("LabelPadding", oldProperty.getLabelPadding(), textProperty.getLabelPadding());
            case "ShadowRadius" -> changeSupport.fireFloatChange("ShadowRadius", oldProperty.getShadowRadius(), textProperty.getShadowRadius());
            case "ShadowColor" -> changeSupport.firePropertyChange("ShadowColor", oldProperty.getShadowColor(), textProperty.getShadowColor());
            case "ShadowDx" -> changeSupport.fireFloatChange("ShadowDx", oldProperty.getShadowDx(), textProperty.getShadowDx());
            case "ShadowDy" -> changeSupport.fireFloatChange("ShadowDy", oldProperty.getShadowDy(), textProperty.getShadowDy());
            case "TextColor" -> changeSupport.fireIntArrayChange("TextColor", oldProperty.getTextColor(), textProperty.getTextColor());
            case "LetterSpace" -> changeSupport.fireFloatChange("LetterSpace", oldProperty.getLetterSpace(), textProperty.getLetterSpace());
            case "LineSpace" -> changeSupport.fireFloatChange("LineSpace", oldProperty.getLineSpace(), textProperty.getLineSpace());
            // Passes the two BorderStyle objects themselves. The old one is the reused snapshot,
            // so a listener that keeps it will see it change on the next edit.
            case "TextProperty" -> changeSupport.firePropertyChange("TextProperty", oldProperty, textProperty);
        }
    }

    /**
     * Taking the snapshot before the change is what makes old and new differ: from angle 0,
     * setAngle(90) fires ("Angle", 0, 90). The event fires even when the style ignores an
     * unchanged value; old and new are then equal.
     */
    public void setAngle(int angle) {
        oldProperty.copyFrom(textProperty);
        textProperty.setAngle(angle);
        notifyChange("Angle");
    }

    public void setBorderColor(int color) {
        oldProperty.copyFrom(textProperty);
        textProperty.setBorderColor(color);
        notifyChange("BorderColor");
    }

    public void setBorderSize(float size) {
        oldProperty.copyFrom(textProperty);
        textProperty.setBorderSize(size);
        notifyChange("BorderSize");
    }

    public void setLabelBorder(float border) {
        oldProperty.copyFrom(textProperty);
        textProperty.setLabelBorder(border);
        notifyChange("LabelBorder");
    }

    /**
     * The snapshot gets its own copy of the old color array from BorderStyle.copyFrom, so the old
     * and new arrays in the event are separate objects.
     */
    public void setLabelColor(int[] labelColor) {
        oldProperty.copyFrom(textProperty);
        textProperty.setLabelColor(labelColor);
        notifyChange("LabelColor");
    }

    /**
     * BorderStyle.copyFrom shares labelPadding by reference. If the same array is edited in place
     * and passed again, old and new in the event are the same array.
     */
    public void setLabelPadding(float[] padding) {
        oldProperty.copyFrom(textProperty);
        textProperty.setLabelPadding(padding);
        notifyChange("LabelPadding");
    }

    public void setLabelRadius(float radius) {
        oldProperty.copyFrom(textProperty);
        textProperty.setLabelRadius(radius);
        notifyChange("LabelRadius");
    }

    public void setLabelType(int type) {
        oldProperty.copyFrom(textProperty);
        textProperty.setLabelType(type);
        notifyChange("LabelType");
    }

    public void setLetterSpace(float space) {
        oldProperty.copyFrom(textProperty);
        textProperty.setLetterSpace(space);
        notifyChange("LetterSpace");
    }

    public void setLineSpace(float space) {
        oldProperty.copyFrom(textProperty);
        textProperty.setLineSpace(space);
        notifyChange("LineSpace");
    }

    public void setOpacity(int opacity) {
        oldProperty.copyFrom(textProperty);
        textProperty.setOpacity(opacity);
        notifyChange("Opacity");
    }

    public void setShadowColor(int color) {
        oldProperty.copyFrom(textProperty);
        textProperty.setShadowColor(color);
        notifyChange("ShadowColor");
    }

    public void setShadowDx(float dx) {
        oldProperty.copyFrom(textProperty);
        textProperty.setShadowDx(dx);
        notifyChange("ShadowDx");
    }

    public void setShadowDy(float dy) {
        oldProperty.copyFrom(textProperty);
        textProperty.setShadowDy(dy);
        notifyChange("ShadowDy");
    }

    public void setShadowRadius(float radius) {
        oldProperty.copyFrom(textProperty);
        textProperty.setShadowRadius(radius);
        notifyChange("ShadowRadius");
    }

    public void setTextColor(int[] color) {
        oldProperty.copyFrom(textProperty);
        textProperty.setTextColor(color);
        notifyChange("TextColor");
    }

    public void addListener(PropertyChangeListener l) {
        changeSupport.addPropertyChangeListener(l);
    }

    /**
     * Builds a fresh helper around a deep clone of the style. Listeners are not carried over, and
     * the new snapshot matches the clone.
     */
    @Override
    public TextEditorHelper clone() throws CloneNotSupportedException {
        return new TextEditorHelper((BorderStyle) textProperty.clone());
    }

    /**
     * Copies h's values into the wrapped style in place, so the caller's object changes too, then
     * fires one "TextProperty" event for the whole style.
     */
    public void copyFrom(TextEditorHelper h) {
        oldProperty.copyFrom(textProperty);
        textProperty.copyFrom(h.textProperty);
        notifyChange("TextProperty");
    }

    /**
     * Compares only the current styles, using BorderStyle's tolerant equality. Snapshots and
     * listeners are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TextEditorHelper)) {
            return false;
        }
        TextEditorHelper h = (TextEditorHelper) obj;
        return this.textProperty.equals(h.textProperty);
    }

    public int getBorderColor() {
        return textProperty.getBorderColor();
    }

    public float getBorderSize() {
        return textProperty.getBorderSize();
    }

    public int[] getLabelColor() {
        return textProperty.getLabelColor();
    }

    public int getLabelType() {
        return textProperty.getLabelType();
    }

    public float getLetterSpace() {
        return textProperty.getLetterSpace();
    }

    public float getLineSpace() {
        return textProperty.getLineSpace();
    }

    public int getOpacity() {
        return textProperty.getOpacity();
    }

    public int getShadowColor() {
        return textProperty.getShadowColor();
    }

    public float getShadowDx() {
        return textProperty.getShadowDx();
    }

    public float getShadowDy() {
        return textProperty.getShadowDy();
    }

    public float getShadowRadius() {
        return textProperty.getShadowRadius();
    }

    public int[] getTextColor() {
        return textProperty.getTextColor();
    }

    public BorderStyle getTextProperty() {
        return textProperty;
    }

    public boolean hasShadow() {
        return textProperty.hasShadow();
    }

    public void removeListener(PropertyChangeListener l) {
        changeSupport.removePropertyChangeListener(l);
    }

    /**
     * Fires a single whole-style event. text, font and labelPadding keep their values, because
     * BorderStyle.reset leaves them alone.
     */
    public void reset() {
        oldProperty.copyFrom(textProperty);
        textProperty.reset();
        notifyChange("TextProperty");
    }
}
