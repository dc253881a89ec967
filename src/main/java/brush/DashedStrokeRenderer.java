/*
 * Draws a dashed line in the color from settings.offset along open contour paths. prepare derives
 * the stroke width and the dash on and off lengths from settings.value, scaled by image size.
 * configure detects contours once, builds the path once and refreshes the paint on every call.
 * When no contours were found, draw and apply leave the output as it was.
 */
package brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;

import com.jalralin.graphicproc.utils.ImageMaskManager;

import app.edit.model.ItemState;

import java.util.List;

public class DashedStrokeRenderer extends EffectRenderer {
    private float strokeWidth;
    private float dashOn;
    private float dashOff;
    private List<List<PointF>> points;

    public DashedStrokeRenderer(Context context, ItemState selector, int type) {
        super(context, selector, type);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Builds the path only while resultPath is null, so it is kept across calls until reset clears
     * it. Contours stay open, so no closing segment joins the last point back to the first.
     */
    private void buildStrokePath(List<List<PointF>> contours) {
        if (resultPath != null) {
            return;
        }

        resultPath = new Path();
        resultPath.addPath(toPath(contours, false));
    }

    @Override
    protected void draw(Canvas canvas) {
        if (points == null || points.isEmpty()) return;
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawPath(resultPath, paint);
    }

    @Override
    public Bitmap apply(Bitmap target, Bitmap src) {
        if (points == null || points.isEmpty()) return target;

        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawScaledPath(resultPath, paint, scale, scale);
        canvas.drawBitmap(target, canvas.paint);
        return canvas.getBitmap();
    }

    @Override
    public void reset() {
        super.reset();

        if (points != null) {
            points.clear();
        }
    }

    @Override
    protected void prepare(Bitmap src) {
        float ratio = computeRatio(src.getWidth(), src.getHeight());
        float width = 0, on = 0, off = 0;
        int level = settings.value;
        // At level 50 the width, on and off lengths are 8, 9 and 23; at level 51 they are 8.2,
        // 9.14 and 23.42, so the dash pattern changes smoothly across the branch.
        if (level <= 50) {
            width = 2.0f + 0.12f * level;
            on = 3.0f + 0.12f * level;
            off = 6f + 0.34f * level;
        } else {
            width = -2.0f + 0.2f * level;
            off = 2.0f + 0.42f * level;
            on = 2.0f + 0.14f * level;
        }

        strokeWidth = width * ratio;
        dashOn = on * ratio;
        dashOff = off * ratio;
    }

    @Override
    protected void configure(Bitmap src) throws Exception {
        // 边缘
        if (points == null || points.isEmpty()) {
            float ratio = computeRatio(src.getWidth(), src.getHeight());
            // The threshold follows image size: ratio 1 gives 17, and ratio 1.272 gives 21 after
            // truncation.
            this.points = ImageMaskManager.getInstance(context).detectContours(context, src, (int) (17F * ratio));
        }
        buildStrokePath(points);
        paint.setColor(settings.offset);
        paint.setStrokeWidth(strokeWidth);
        paint.setPathEffect(new DashPathEffect(new float[]{dashOn, dashOff}, 0f));
    }
}
