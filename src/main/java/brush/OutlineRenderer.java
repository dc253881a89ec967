/*
 * Strokes closed contours with a round-cornered line in the color from settings.offset. Contours
 * are detected once with a threshold of 17 times the size ratio, and the path is built once, so
 * both stay cached until reset. Only the width, color and corner radius are refreshed on each
 * call. When no contours were found, draw and apply skip drawing.
 */
package brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;

import com.jalralin.graphicproc.utils.ImageMaskManager;

import app.edit.model.ItemState;

import java.util.List;

public class OutlineRenderer extends EffectRenderer {
    private float strokeWidth;
    private List<List<PointF>> points;

    public OutlineRenderer(Context context, ItemState selector, int type) {
        super(context, selector, type);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Returns early when a path already exists, which keeps the path fixed between resets.
     */
    private void buildOutlinePath(List<List<PointF>> contours) {
        if (resultPath != null) {
            return;
        }

        resultPath = new Path();
        resultPath.addPath(toPath(contours, true));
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
        float width = 0;
        int level = settings.value;
        // Level 50 gives 8 and level 51 gives 8.2; level 0 gives 2 and level 100 gives 18, all
        // before scaling by the ratio.
        if (level <= 50) {
            width = 2.0f + 0.12f * level;
        } else {
            width = -2.0f + 0.2f * level;
        }
        strokeWidth = width * ratio;
    }

    @Override
    protected void configure(Bitmap src) throws Exception{
        // 边缘
        if (points == null || points.isEmpty()) {
            float ratio = computeRatio(src.getWidth(), src.getHeight());
            this.points = ImageMaskManager.getInstance(context).detectContours(context, src, (int) (17F * ratio));
        }
        buildOutlinePath(points);
        paint.setColor(settings.offset);
        paint.setStrokeWidth(strokeWidth);
        // The corner radius equals the stroke width, so corners become rounder as the line gets
        // thicker.
        paint.setPathEffect(new CornerPathEffect(strokeWidth));
    }
}
