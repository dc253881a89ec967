package v4;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.edit.model.ItemState;

/**
 * Draws a cutout bitmap with an outline around its opaque part: the layer's mode picks the style
 * (1 a soft glow, any other a solid stroke), its value the thickness (0..100) and its offset the
 * colour. The outline is kept until reset() or a change of thickness or colour.
 */
public class LayerRenderer {
    private final int mode;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private int color = -1;
    private int thickness = 50;
    private Bitmap outline;
    private int outlinePadding;

    private LayerRenderer(int mode) {
        this.mode = mode;
    }

    public static LayerRenderer create(Context context, ItemState layer) {
        return new LayerRenderer(layer.mode);
    }

    public int getMode() {
        return mode;
    }

    public void update(ItemState layer) {
        if (layer.offset != color || layer.value != thickness) {
            color = layer.offset;
            thickness = layer.value;
            reset();
        }
    }

    public void reset() {
        if (outline != null) {
            outline.recycle();
            outline = null;
        }
    }

    public void draw(Bitmap bitmap, Canvas canvas) {
        if (outline == null || outline.isRecycled()) {
            outline = createOutline(bitmap);
        }
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        if (outline != null) {
            canvas.drawBitmap(outline, -outlinePadding, -outlinePadding, paint);
        }
        canvas.drawBitmap(bitmap, 0, 0, paint);
    }

    /**
     * The bitmap's alpha drawn in the outline colour around a ring of offsets (solid stroke) or
     * blurred outward (glow). Null when the thickness is 0.
     */
    private Bitmap createOutline(Bitmap bitmap) {
        float width = Math.max(bitmap.getWidth(), bitmap.getHeight()) * 0.04f * thickness / 100f;
        if (width < 1f) {
            return null;
        }
        outlinePadding = (int) Math.ceil(width) + 1;
        Bitmap alpha = bitmap.extractAlpha();
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth() + outlinePadding * 2,
                bitmap.getHeight() + outlinePadding * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setColor(color);
        if (mode == 1) {
            outlinePaint.setMaskFilter(new BlurMaskFilter(width, BlurMaskFilter.Blur.OUTER));
            canvas.drawBitmap(alpha, outlinePadding, outlinePadding, outlinePaint);
        } else {
            int steps = 16;
            for (int i = 0; i < steps; i++) {
                double angle = 2 * Math.PI * i / steps;
                canvas.drawBitmap(alpha, outlinePadding + (float) (Math.cos(angle) * width),
                        outlinePadding + (float) (Math.sin(angle) * width), outlinePaint);
            }
        }
        alpha.recycle();
        return result;
    }

    public void release() {
        reset();
    }
}
