/*
 * Records five values read from a graphic item and later tests whether the item still has them.
 * matches reads the same getters that capture stores, so flipped pairs with isSelected and visible
 * with isVFlip. Floats are compared exactly, and TextUtils.equals treats two null keys as equal.
 */
package app.effects;

import android.text.TextUtils;

import com.jalralin.graphicproc.graphicsitems.ShapeGraphicItem;

public class ItemSnapshot {

    public String text;
    protected boolean visible;
    protected boolean flipped;
    protected float rotation;
    protected float scale;

    public ItemSnapshot() {
        this.text = "";
        this.visible = false;
        this.flipped = false;
        this.rotation = 0;
        this.scale = 0;
    }

    public void capture(ShapeGraphicItem item) {
        this.text = item.getCacheKey();
        this.flipped = item.isSelected();
        this.visible = item.isVFlip();
        this.rotation = item.getRotation();
        this.scale = item.getRenderMode();
    }

    public boolean matches(ShapeGraphicItem item) {
        return TextUtils.equals(text, item.getCacheKey()) && flipped == item.isSelected()
                && visible == item.isVFlip() && scale == item.getRenderMode() && rotation == item.getRotation();
    }
}
