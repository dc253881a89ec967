/*
 * Draws paths into one ARGB_8888 bitmap held by a single Canvas and uploads the result through one
 * TextureHolder, which every draw returns. setSize must run before any draw because it creates the
 * bitmap. Each draw clears the whole bitmap first, so results never build up across calls.
 */
package app.render2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;

import app.util.BitmapUtils;

import com.jalralin.graphicproc.utils.ShapePaths;

import app.image.TextureHolder;

import java.util.List;

public class MaskRenderer {
    private Context context;

    Bitmap bitmap;
    Canvas canvas = new Canvas();
    private Paint paint;
    private int viewWidth, viewHeight;
    TextureHolder resultHolder;

    public MaskRenderer(Context context) {
        this.context = context;
        init();
    }

    /**
     * Shifts the path in place by half the difference of the sides, centering a shape built for a
     * square of the shorter side: 1080x1920 gives a top offset of (1920 - 1080) / 2 = 420.
     */
    private Path centerPath(Path path, int containerWidth, int containerHeight) {
        float outLeft;
        float outTop;
        if (containerWidth < containerHeight) {
            outTop = (containerHeight - containerWidth) / 2.0f;
            outLeft = 0.0f;
        } else {
            outLeft = (containerWidth - containerHeight) / 2.0f;
            outTop = 0.0f;
        }
        Matrix m = new Matrix();
        m.postTranslate(outLeft, outTop);
        path.transform(m);
        return path;
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (resultHolder == null) {
            resultHolder = new TextureHolder();
        }
    }

    /**
     * Releases the shared holder and recycles the bitmap; a setSize call is needed before drawing
     * again.
     */
    public void release() {
        resultHolder.release();
        if (bitmap != null) bitmap.recycle();
    }

    public TextureHolder drawWithCallback(CanvasDrawer canvasDrawer) {
        // CLEAR mode wipes every pixel to fully transparent; drawing transparent with the default
        // blend mode would leave the old pixels.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (canvasDrawer != null) canvasDrawer.draw(canvas);
        resultHolder.update(bitmap);
        return resultHolder;
    }

    public TextureHolder drawPath(Path path) {
        return drawWithCallback(canvas -> canvas.drawPath(path, paint));
    }

    /**
     * The int argument is passed straight to ShapePaths, and the paths are sized to the shorter
     * view side before each one is centered.
     */
    public TextureHolder drawPattern(int matrix) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        List<Path> paths = ShapePaths.createShapePaths(Math.min(viewWidth, viewHeight), matrix);
        for (Path path : paths) {
            centerPath(path, viewWidth, viewHeight);
            canvas.drawPath(path, paint);
        }
        resultHolder.update(bitmap);
        return resultHolder;
    }

    /**
     * Reallocates only when the bitmap is unusable or the size has changed, recycling the old one
     * first, so repeated calls with the same size are cheap.
     */
    public MaskRenderer setSize(int width, int height) {
        if (!BitmapUtils.isValid(bitmap) || width != viewWidth || height != viewHeight) {
            if (BitmapUtils.isValid(bitmap)) BitmapUtils.recycle(bitmap);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas.setBitmap(bitmap);
        }

        viewWidth = width;
        viewHeight = height;
        return this;
    }

    public interface CanvasDrawer {
        void draw(Canvas canvas);
    }

}
