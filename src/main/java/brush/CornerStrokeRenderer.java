/*
 * Strokes the closed contour path with a round-cornered line in the color from settings.offset,
 * and the line's width and corner radius both grow with settings.value. The path is built once
 * through ensurePath and reused until reset.
 */
package brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;

import app.edit.model.ItemState;

public class CornerStrokeRenderer extends EffectRenderer {
    private float cornerRadius;

    public CornerStrokeRenderer(Context context, ItemState selector, int type) {
        super(context, selector, type);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void draw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawPath(strokePath, paint);
    }

    @Override
    public Bitmap apply(Bitmap target, Bitmap src) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawScaledPath(strokePath, paint, scale, scale);
        canvas.drawBitmap(target, canvas.paint);
        return canvas.getBitmap();
    }

    @Override
    protected void prepare(Bitmap src) {
        // Level 50 gives 13 and level 51 gives 13.46, so the two formulas nearly meet. The result
        // is then scaled by the size ratio and doubled, so level 50 at ratio 1 gives 26.
        float radius = 2.0f + 0.22f * settings.value;
        if (settings.value > 50) {
            radius = -10.0f + 0.46f * settings.value;
        }
        cornerRadius = radius * computeRatio(src.getWidth(), src.getHeight()) * 2;
    }

    @Override
    protected void configure(Bitmap src) throws Exception{
        // 边缘
        ensurePath(src, 2);
        paint.setStrokeWidth(cornerRadius);
        paint.setPathEffect(new CornerPathEffect(cornerRadius));
        paint.setColor(settings.offset);
    }
}
