/*
 * Shared machinery for the contour effects. A factory picks a subclass from settings.mode, and the
 * base class supplies contour loading, path building, size scaling and an offscreen canvas.
 * process renders at target size by scaling paths built in source coordinates, while render draws
 * them unscaled onto a canvas the caller supplies. Both run prepare and then configure first, and
 * both catch and print any exception. Subclasses that use strokePath rely on ensurePath, which
 * loads contours and builds the closed path only once, so a new image shows only after reset.
 */
package brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.Size;

import app.util.BitmapCanvas;

import com.jalralin.graphicproc.utils.ImageMaskManager;

import java.util.List;

import app.edit.model.ItemState;

/**
 * Base for contour effects. The call order is fixed: prepare derives sizes from settings.value,
 * configure loads contours and sets up paints, then draw or apply renders. Cached paths persist
 * across calls until reset().
 */
public abstract class EffectRenderer {
    /**
     * Reference size that computeRatio measures the source against, so effect sizes grow with the
     * image's dimensions.
     */
    protected final Size baseSize;
    protected final Paint paint;
    protected ItemState settings;
    protected Path resultPath;
    protected Context context;
    protected Path strokePath;
    protected List<List<PointF>> contours;
    protected BitmapCanvas canvas;
    /**
     * Target width divided by source width, set in process before apply uses it to scale paths; a
     * 1080-wide target over a 540-wide source gives 2.
     */
    protected float scale;
    protected int type;

    EffectRenderer(Context context, ItemState settings, int type) {
        this.baseSize = new Size(393, 670);
        this.paint = new Paint(7);
        this.context = context;
        this.settings = settings;
        this.type = type;
    }

    private void computeScale(Bitmap dst, Bitmap src) {
        scale = (float) dst.getWidth() / src.getWidth();
    }

    /**
     * Maps settings.mode to a renderer. Unknown types fall back to NoneRenderer, which returns the
     * target unchanged.
     */
    public static EffectRenderer create(Context context, ItemState settings) {
        int type = settings.mode;
        EffectRenderer renderer = new NoneRenderer(context, settings, type);

        switch (type) {
            case 0:  // 边缘描边
                renderer = new CornerStrokeRenderer(context, settings, type);
                break;
            case 1:  // 虚线描边
                renderer = new DashedStrokeRenderer(context, settings, type);
                break;
            case 2:  // 填充描边
                renderer = new FillStrokeRenderer(context, settings, type);
                break;
            case 3:  // 外描边
                renderer = new OutlineRenderer(context, settings, type);
                break;
            case 4:  // 偏移填充
                renderer = new ShiftFillRenderer(context, settings, type);
                break;
            case 5:  // 模糊描边
                renderer = new BlurStrokeRenderer(context, settings, type);
                break;
            case 6:  // 发光描边
                renderer = new GlowRenderer(context, settings, type);
                break;
        }

        return renderer;
    }

    /**
     * Builds strokePath from the cached contours as closed subpaths.
     */
    private void buildPath() {
        if (strokePath == null) {
            strokePath = new Path();
        }

        strokePath.reset();
        strokePath.addPath(toPath(contours, true));
    }

    private void loadContours(Bitmap src, int threshold) throws Exception {
        // Detects contours only when none are cached, so a later call with another threshold keeps
        // the old contours until reset empties the list.
        if (contours == null || contours.isEmpty()) {
            contours = ImageMaskManager.getInstance(context).detectContours(context, src, threshold);
        }
    }

    /**
     * Renders into a cached BitmapCanvas sized from the target; a target of another size gets a
     * new one. On any exception the target is returned unchanged.
     */
    public Bitmap process(Bitmap target, Bitmap src) {
        try {
            if (canvas == null || canvas.getBitmap().getWidth() != target.getWidth()
                    || canvas.getBitmap().getHeight() != target.getHeight()) {
                canvas = new BitmapCanvas(target.getWidth(), target.getHeight(), false);
            }
            // The scale is set before prepare and configure, which build paths in source
            // coordinates; apply then maps those paths to the target size.
            computeScale(target, src);
            prepare(src);
            configure(src);
            return apply(target, src);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return target;
    }

    protected abstract void draw(Canvas canvas);

    protected abstract Bitmap apply(Bitmap target, Bitmap src);

    /**
     * Paths stay in source coordinates and are drawn without scaling, so the drawing lines up when
     * the caller's canvas matches the source size.
     */
    public void render(Bitmap src, Canvas canvas) {
        try {
            prepare(src);
            configure(src);
            draw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The ratio is the smaller of shortSide/393 and longSide/670. A 786x1340 image gives 2, a
     * 1000x500 image gives min(1.272, 1.493) = 1.272, and a zero-sized side leaves the ratio at 1.
     */
    protected float computeRatio(int width, int height) {
        int min = Math.min(width, height);
        int max = Math.max(width, height);
        float ratio = 1;
        if (min > 0) {
            ratio = Math.min((float) min / baseSize.getWidth(),
                    (float) max / baseSize.getHeight());
        }
        return ratio;
    }

    /**
     * Each inner list becomes its own subpath: moveTo its first point, then lineTo through the
     * rest. close adds the segment back to the start.
     */
    protected Path toPath(List<List<PointF>> contours, boolean close) {
        Path outPath = new Path();
        for (int i = 0; i < contours.size(); i++) {
            Path points = new Path();
            List<PointF> contour = contours.get(i);
            for (int j = 0; j < contour.size(); j++) {
                PointF point = contour.get(j);
                float px = point.x;
                float py = point.y;
                if (j == 0) {
                    points.moveTo(px, py);
                } else {
                    points.lineTo(px, py);
                }
            }
            if (close) {
                points.close();
            }
            outPath.addPath(points);
        }
        return outPath;
    }

    public int getType() {
        return type;
    }

    public void release() {
        if (canvas != null) {
            canvas.release();
        }
    }

    /**
     * Does nothing once strokePath exists, so the threshold matters only on the first call after
     * construction or reset.
     */
    protected void ensurePath(Bitmap src, int threshold) throws Exception {
        if (strokePath == null) {
            loadContours(src, threshold);
            buildPath();
        }
    }

    protected abstract void prepare(Bitmap src);

    protected abstract void configure(Bitmap src) throws Exception;

    /**
     * Subclasses that keep their own contour lists override this method to clear those lists too.
     */
    public void reset() {
        strokePath = null;
        resultPath = null;
        if (contours != null) {
            contours.clear();
        }
    }

    /**
     * The new settings are read at the next prepare and configure; cached contours and paths are
     * kept.
     */
    public void setSettings(ItemState settings) {
        this.settings = settings;
    }
}
