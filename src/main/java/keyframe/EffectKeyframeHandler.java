/*
 * Adds text-item values on top of the base handler. On capture it measures the item's fitted
 * rectangle and stores rotation, size and position normalized to the layout height, plus the text
 * model's opacity. On apply it also restores that opacity.
 */
package keyframe;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.jalralin.graphicproc.graphicsitems.TextItem;

import java.util.Map;

import strings.StringDecoder;

public class EffectKeyframeHandler extends BaseItemKeyframeHandler<TextItem> {
    public EffectKeyframeHandler(TextItem item) {
        super(item);
    }


    @Override
    protected synchronized void applyValues(Map<String, Object> values) {
        super.applyValues(values);
        Object o = values.get(StringDecoder.decode("", ""));
        // Only a Double is used, which is what putDouble stores and what Gson reads back for a
        // number; the cast to int truncates, so 127.9 becomes 127.
        if (o instanceof Double) {
            double background = (double) o;
            item.getTextModel().setOpacity((int) background);
        }
    }

    @Override
    protected synchronized Map<String, Object> captureValues() {
        PointF outSize = new PointF();
        Matrix m = new Matrix();
        item.computeFitMatrix(item.getLayoutWidth(), item.getLayoutHeight(), outSize, m);
        RectF rect = item.computeRect(item, Math.round(outSize.x), Math.round(outSize.y));
        float width = rect.width() / item.getLayoutHeight();
        float height = rect.height() / item.getLayoutHeight();
        float rotation = -item.getRotation();
        // Position is the rectangle centre's offset from the layout centre, doubled and divided by
        // layout height, with y negated so up is positive; for a 1080x1920 layout and centre (540,
        // 480), posX is 0 and posY is 0.5.
        float posX = ((rect.centerX() - item.getLayoutWidth() / 2f) * 2f) / item.getLayoutHeight();
        float posY = -((rect.centerY() - item.getLayoutHeight() / 2f) * 2f) / item.getLayoutHeight();
        // These entries are put after the superclass capture, so they replace any value it stored
        // under the same key.
        Map<String, Object> values = super.captureValues();
        KeyframeValues.putDouble(values, StringDecoder.decode("", ""), rotation);
        KeyframeValues.putDouble(values, StringDecoder.decode("", ""), width);
        KeyframeValues.putDouble(values, StringDecoder.decode("", ""), height);
        KeyframeValues.putFloatArray(values, StringDecoder.decode("", ""), new float[]{posX, posY});
        KeyframeValues.putDouble(values, StringDecoder.decode("", ""), item.getTextModel().getOpacity());
        return values;
    }
}
