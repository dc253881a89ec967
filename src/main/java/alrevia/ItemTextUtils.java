/*
 * Static helpers for text items. They give dp-based paddings and sizes, the item bounds shrunk by
 * the model's label padding, and the width of the widest line of a multi-line string.
 */
package alrevia;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextPaint;

import app.util.DimensionUtils;

import com.jalralin.graphicproc.graphicsitems.TextItem;

import app.model2.BorderStyle;

public class ItemTextUtils {

    /**
     * Returns {left, right}, each 6dp converted to pixels.
     */
    public static float[] createPaddingArray(Context context) {
        // 添加padding
        float paddingLeft = DimensionUtils.dpToPx(context, 6);
        float paddingRight = DimensionUtils.dpToPx(context, 6);
        return new float[]{paddingLeft, paddingRight};
    }

    /**
     * Label padding index 0 is the total horizontal inset and index 1 the total vertical inset,
     * scaled by pointScale and split evenly between opposite sides. Padding {20, 10} at scale 2
     * moves left and right in by 20 and top and bottom in by 10. With no model or no padding, the
     * bounds come back unchanged.
     */
    public static RectF getInsetBounds(TextItem item) {
        float pointScale = item.getPointScale();
        BorderStyle textItem = item.getTextModel();

        // 内衬尺寸（水平与垂直方向）
        float innerInsetWidth = 0;
        float innerInsetHeight = 0;
        if (textItem != null && textItem.getLabelPadding() != null) {
            innerInsetWidth = textItem.getLabelPadding()[0] * pointScale;
            innerInsetHeight = textItem.getLabelPadding()[1] * pointScale;
        }

        RectF bounds = item.getBounds();
        bounds.left += innerInsetWidth / 2;
        bounds.right -= innerInsetWidth / 2;
        bounds.top += innerInsetHeight / 2;
        bounds.bottom -= innerInsetHeight / 2;

        return bounds;
    }

    /**
     * 12dp像素
     */
    public static float getTwelveDp(Context context) {
        return DimensionUtils.dpToPx(context, 12);
    }

    /**
     * 10dp像素
     */
    public static float getTenDp(Context context) {
        return DimensionUtils.dpToPx(context, 10);
    }

    /**
     * 5dp像素
     */
    public static float getFiveDp(Context context) {
        return DimensionUtils.dpToPx(context, 5);
    }


    /**
     * 单位缩放值
     */
    public static float getUnitScale() {
        return 1f;
    }

    public static float measureMaxLineWidth(TextPaint paint, String text) {
        //计算每一行最大的宽度
        String[] lines = text.split(System.getProperty("line.separator", "\n"));
        float width = 0f;

        for (String line : lines) {
            if (line == null) {
                continue;
            }
            float lineWidth = paint.measureText(line);
            if (lineWidth > width) {
                width = lineWidth;
            }
        }
        return width;
    }
}
