/*
 * Adds opacity, layout size and display bounds to the base keyframe capture for bordered items.
 * When applying, it runs the base matrix update, then notifies the item of the transform change,
 * then restores opacity. Subclasses extend both methods by calling super first.
 */
package app.effects.state;

import android.graphics.RectF;

import com.jalralin.graphicproc.graphicsitems.BorderedGraphicItem;

import java.util.Map;

public class ItemKeyframeTrack<T extends BorderedGraphicItem> extends KeyframeTrack<T> {

    public ItemKeyframeTrack(T item) {
        super(item);
    }

    @Override
    protected synchronized void applyValues(Map<String, Object> map) {
        super.applyValues(map);
        // This runs even when the base method returned early without touching the matrix, so the
        // notification and the opacity step always happen.
        item.onTransformChanged(); // notify
        float alpha = PropertyUtils.getFloatProperty(map, "alpha");
        item.setOpacityQuiet(alpha);
    }

    @Override
    protected synchronized Map<String, Object> captureValues() {
        Map<String, Object> values = super.captureValues();
        PropertyUtils.putDoubleProperty(values, "alpha", item.getAlpha());
        PropertyUtils.putDoubleProperty(values, "layout_width", item.getLayoutWidth());
        PropertyUtils.putDoubleProperty(values, "layout_height", item.getLayoutHeight());
        // The bounds are stored as a four-element array in left, top, right, bottom order.
        RectF rectF = item.getBounds();
        PropertyUtils.putFloatArrayProperty(values, "item_display_rect", new float[]{
                rectF.left, rectF.top, rectF.right, rectF.bottom
        });
        return values;
    }
}
