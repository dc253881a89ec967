/*
 * Draws a filled copy of the closed contour shape, shifted sideways by an amount derived from
 * settings.value, where 50 means no shift. The path is built once through ensurePath and reused
 * until reset.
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

public class ShiftFillRenderer extends EffectRenderer {
    private float offset;

    public ShiftFillRenderer(Context context, ItemState selector, int type) {
        super(context, selector, type);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void draw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (offset != 0f) {
            canvas.save();
            canvas.translate(offset, 0);
            canvas.drawPath(strokePath, paint);
            canvas.restore();
        }
    }

    @Override
    public Bitmap apply(Bitmap target, Bitmap src) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // At value 50 only the target is drawn over the cleared canvas.
        if (offset != 0f) {
            canvas.drawTransformedPath(strokePath, paint, scale, scale, offset, 0f);
        }
        canvas.drawBitmap(target, canvas.paint);
        return canvas.getBitmap();
    }

    @Override
    protected void prepare(Bitmap src) {
        float ratio = computeRatio(src.getWidth(), src.getHeight());
        float off = 0;
        // The distance from 50 sets the size of the shift and the side of 50 sets its sign: 75
        // gives 38, 76 gives 40.88, 100 gives 110 and 25 gives -38, all multiplied by the ratio.
        int level = Math.abs(settings.value - 50);
        if (level > 0 && level <= 25) {
            off = 1.52f * level;
        } else if (level > 25) {
            off = -34 + 2.88f * level;
        }

        offset = (settings.value - 50 < 0 ? -off : off) * ratio;
    }

    @Override
    protected void configure(Bitmap src) throws Exception{
        // 边缘
        ensurePath(src, 1);
        // The corner radius is a fixed 30 and is not scaled by image size.
        paint.setPathEffect(new CornerPathEffect(30));
        paint.setColor(settings.offset);
    }
}
