/*
 * Records and restores a text item's keyframe values. Capture measures the text's fitted rectangle
 * and stores its center, size and rotation relative to the layout, plus the text opacity. Apply
 * hands the map to the base track before restoring the opacity.
 */
package app.effects.state;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.jalralin.graphicproc.graphicsitems.TextItem;

import java.util.Map;

public class TextItemState extends ItemKeyframeTrack<TextItem> {
    public TextItemState(TextItem item) {
        super(item);
    }

    @Override
    protected synchronized void applyValues(Map<String, Object> values) {
        super.applyValues(values);
        Object o = values.get("text.mOpacity");
        // Opacity is applied only when the stored value is a Double; a missing key or another type
        // leaves it unchanged. The int cast truncates, so 127.9 becomes 127.
        if (o instanceof Double) {
            double opacity = (double) o;
            item.getTextModel().setOpacity((int) opacity);
        }
    }

    @Override
    protected synchronized Map<String, Object> captureValues() {
        PointF size = new PointF();
        Matrix matrix = new Matrix();
        // size and matrix are filled as output parameters; only the rounded size is passed on to
        // computeRect.
        item.computeFitMatrix(item.getLayoutWidth(), item.getLayoutHeight(), size, matrix);

        RectF unifiedFullRect = item.computeRect(item, Math.round(size.x), Math.round(size.y));
        float w = item.getLayoutWidth();
        float h = item.getLayoutHeight();

        // Width and height are divided by the layout height, like the position, so a
        // 960-pixel-wide rect in a 1920-high layout gives 0.5.
        float scaleX = unifiedFullRect.width() / h;
        float scaleY = unifiedFullRect.height() / h;
        float rotation = -item.getRotation();
        // Center point relative to the layout center, scaled by the layout height
        float posX = (unifiedFullRect.centerX() - w / 2f) * 2f / h;
        float posY = -(unifiedFullRect.centerY() - h / 2f) * 2f / h;

        Map<String, Object> result = super.captureValues();
        PropertyUtils.putDoubleProperty(result, "4X4_rotate", rotation);
        PropertyUtils.putDoubleProperty(result, "4X4_scale_x", scaleX);
        PropertyUtils.putDoubleProperty(result, "4X4_scale_y", scaleY);
        PropertyUtils.putFloatArrayProperty(result, "4X4_translate", new float[]{posX, posY});
        PropertyUtils.putDoubleProperty(result, "text.mOpacity", item.getTextModel().getOpacity());

        return result;
    }
}
