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
        if (o instanceof Double) {
            double background = (double) o;
            item.getTextModel().setBackgroundColor((int) background);
        }
    }

    @Override
    protected synchronized Map<String, Object> captureValues() {
        PointF outSize = new PointF();
        Matrix m = new Matrix();
        item.computeFitMatrix(item.getWidth(), item.getHeight(), outSize, m);
        RectF rect2 = item.computeRect(item, Math.round(outSize.x), Math.round(outSize.y));
        float width = rect2.width() / item.getHeight();
        float height = rect2.height() / item.getHeight();
        float rotation = -item.getRotationAngle();
        float posX = ((rect2.centerX() - item.getWidth() / 2f) * 2f) / item.getHeight();
        float posY = -((rect2.centerY() - item.getHeight() / 2f) * 2f) / item.getHeight();
        Map<String, Object> values = super.captureValues();
        KeyframeValues.putDouble(values, StringDecoder.decode("", ""), rotation);
        KeyframeValues.putDouble(values, StringDecoder.decode("", ""), width);
        KeyframeValues.putDouble(values, StringDecoder.decode("", ""), height);
        KeyframeValues.putFloatArray(values, StringDecoder.decode("", ""), new float[]{posX, posY});
        KeyframeValues.putDouble(values, StringDecoder.decode("", ""), item.getTextModel().getBackgroundColor());
        return values;
    }
}
