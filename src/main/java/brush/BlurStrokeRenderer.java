/*
 * Draws a glow outline around detected contours: a wide, blurred stroke in the chosen color with a
 * thinner white round-cornered stroke on top. prepare turns settings.value into a blur radius and
 * a corner radius, both scaled by image size. configure detects contours again only when the blur
 * radius has moved by more than 3 since the last detection, and it rebuilds the closed path on
 * every call. draw and apply paint the blurred stroke first so the white core lies over it.
 */
package brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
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

public class BlurStrokeRenderer extends EffectRenderer {
    private Paint blurPaint;
    /**
     * Blur radius used at the last contour detection; it is compared with blurRadius to decide
     * whether contours must be found again.
     */
    private float lastRadius;

    private float cornerRadius;
    private float blurRadius;
    private List<List<PointF>> points;

    public BlurStrokeRenderer(Context context, ItemState selector, int type) {
        super(context, selector, type);
        blurPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        blurPaint.setStyle(Paint.Style.STROKE);
        blurPaint.setStrokeCap(Paint.Cap.ROUND);
        blurPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * Clears and refills resultPath on every configure, so the path follows any newly detected
     * contours.
     */
    private void buildGlowPath(List<List<PointF>> contours) {
        if (resultPath == null) {
            resultPath = new Path();
        }

        resultPath.reset();
        resultPath.addPath(toPath(contours, true));
    }

    @Override
    protected void draw(Canvas canvas) {
        if (points == null || points.isEmpty()) return;
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawPath(resultPath, blurPaint);
        canvas.drawPath(resultPath, paint);
    }

    @Override
    public Bitmap apply(Bitmap target, Bitmap src) {
        if (points == null || points.isEmpty()) return target;
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawScaledPath(resultPath, blurPaint, scale, scale);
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
        float blur = 0;
        float corner = 0;
        int level = settings.value;
        // Level 50 gives blur 21 and corner 9, and level 51 gives 21.28 and 9.22, so the two
        // pieces nearly meet; both values are then multiplied by the size ratio.
        if (level <= 50) {
            blur = 8.0f + 0.26f * level;
            corner = 2f + 0.14f * level;
        } else {
            blur = 7f + 0.28f * level;
            corner = -2.0f + 0.22f * level;
        }
        blurRadius = blur * ratio;
        cornerRadius = corner * ratio;
    }

    @Override
    protected void configure(Bitmap src) throws Exception{
        // 模糊半径变化较大时重新提取轮廓
        if (points == null || points.isEmpty() || Math.abs(lastRadius - blurRadius) > 3) {
            // The threshold is half the blur radius, truncated, so a radius of 21 passes 10.
            this.points = ImageMaskManager.getInstance(context).detectContours(context, src, (int) (blurRadius / 2));
            lastRadius = blurRadius;
        }
        buildGlowPath(points);
        paint.setPathEffect(new CornerPathEffect(cornerRadius));
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(cornerRadius);
        blurPaint.setColor(settings.offset);
        // At level 50 and ratio 1 the mask blur radius is 10.5 and the colored stroke is 25.2
        // wide, around a white core 9 wide.
        blurPaint.setMaskFilter(new BlurMaskFilter(blurRadius * 0.5f, BlurMaskFilter.Blur.NORMAL));
        blurPaint.setStrokeWidth(blurRadius * 1.2f);
    }
}
