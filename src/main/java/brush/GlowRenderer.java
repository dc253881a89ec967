/*
 * Draws a colored, blurred stroke under a white round-cornered stroke along the closed contour
 * path. The layering matches BlurStrokeRenderer, but the radii are doubled and contours come from
 * ensurePath, which detects them once with threshold 2 and keeps the path until reset. Paint
 * settings are refreshed on every configure, so a new settings.value or color takes effect without
 * rebuilding the path.
 */
package brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;

import app.edit.model.ItemState;

public class GlowRenderer extends EffectRenderer {
    private Paint blurPaint;
    private float cornerRadius;
    private float blurRadius;

    public GlowRenderer(Context context, ItemState selector, int type) {
        super(context, selector, type);
        blurPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        blurPaint.setStyle(Paint.Style.STROKE);
        blurPaint.setStrokeCap(Paint.Cap.ROUND);
        blurPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    protected void draw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawPath(strokePath, blurPaint);
        canvas.drawPath(strokePath, paint);
    }

    @Override
    public Bitmap apply(Bitmap target, Bitmap src) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawScaledPath(strokePath, blurPaint, scale, scale);
        canvas.drawScaledPath(strokePath, paint, scale, scale);
        canvas.drawBitmap(target, canvas.paint);
        return canvas.getBitmap();
    }

    @Override
    protected void prepare(Bitmap src) {
        float ratio = computeRatio(src.getWidth(), src.getHeight());
        float blur = 0;
        float corner = 0;
        int level = settings.value;
        if (level <= 50) {
            blur = 8.0f + 0.26f * level;
            corner = 2f + 0.14f * level;
        } else {
            blur = 7f + 0.28f * level;
            corner = -2.0f + 0.22f * level;
        }
        // Same curve as the blur stroke, doubled: level 50 at ratio 1 gives blur 42 and corner 18.
        blurRadius = blur * ratio * 2;
        cornerRadius = corner * ratio * 2;
    }

    @Override
    protected void configure(Bitmap src) throws Exception{
        ensurePath(src, 2);
        paint.setPathEffect(new CornerPathEffect(cornerRadius));
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(cornerRadius);
        blurPaint.setColor(settings.offset);
        blurPaint.setMaskFilter(new BlurMaskFilter(blurRadius * 0.5f, BlurMaskFilter.Blur.NORMAL));
        // At that level the mask blur radius is 21 and the blurred stroke is 52.5 wide, which is
        // 1.25 times blurRadius.
        blurPaint.setStrokeWidth(blurRadius / 0.8f);
    }
}
