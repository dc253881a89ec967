/*
 * Fills and strokes closed contours in the color from settings.offset, so the shape grows outward
 * by half the stroke width. Contours come from detectContoursInRange once and are kept until
 * reset, while the path is rebuilt and the stroke width refreshed on every configure.
 */
package brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;

import com.jalralin.graphicproc.utils.ImageMaskManager;

import app.edit.model.ItemState;

import java.util.List;

public class FillStrokeRenderer extends EffectRenderer {
    private List<List<PointF>> points;
    private float strokeWidth;

    public FillStrokeRenderer(Context context, ItemState selector, int type) {
        super(context, selector, type);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    private void buildFillPath(List<List<PointF>> contours) {
        if (resultPath == null) {
            resultPath = new Path();
        }

        resultPath.reset();
        resultPath.addPath(toPath(contours, true));
    }

    @Override
    protected void draw(Canvas canvas) {
        // With no contours the canvas is left untouched, not even cleared.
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
        // Level 50 gives 25 and level 51 gives 25.44. The value is then scaled by the ratio and
        // doubled, so level 50 at ratio 1 gives 50.
        if (level <= 50) {
            width = 2.0f + 0.46f * level;
        } else {
            width = 3.0f + 0.44f * level;
        }
        strokeWidth = width * ratio * 2;
    }

    @Override
    protected void configure(Bitmap src) throws Exception{
        // 边缘
        if (points == null || points.isEmpty()) {
            // The threshold is 4 for every 300 pixels of the longer side, and never below 4: a
            // 1340-pixel side gives 17, and a 200-pixel side gives 4.
            int threshold = (int) Math.max(4, Math.max(src.getHeight(), src.getWidth()) / 300f * 4);
            this.points = ImageMaskManager.getInstance(context).detectContoursInRange(context, src, 1, threshold);
        }
        buildFillPath(points);
        paint.setColor(settings.offset);
        paint.setStrokeWidth(strokeWidth);
    }
}
