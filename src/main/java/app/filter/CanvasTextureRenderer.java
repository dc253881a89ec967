/*
 * Callers set a size, then call drawFrame with a drawer; each call clears a reused ARGB bitmap,
 * lets the drawer paint it, and uploads it into a texture from LruTextureCache. It must run on a
 * thread with a current GL context. After release, drawFrame returns null.
 */
package app.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import app.image.FrameBuffer;
import app.image.LruTextureCache;

/**
 * Draws with a Canvas into a bitmap of the set size and hands it back as the texture of a frame
 * buffer from the shared texture cache. The caller releases the frame buffer.
 */
public class CanvasTextureRenderer {

    public interface CanvasDrawer {
        void draw(Canvas canvas, Paint paint);
    }

    private final Context context;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap bitmap;
    private Canvas canvas;
    private int width;
    private int height;
    private boolean released;

    public CanvasTextureRenderer(Context context) {
        this.context = context;
    }

    public boolean isAvailable() {
        return !released;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Returns null when no size is set.
     */
    public FrameBuffer drawFrame(CanvasDrawer drawer) {
        if (released || width <= 0 || height <= 0) {
            return null;
        }
        // The bitmap is rebuilt only when the size changed, e.g. going from 720x1280 to 1080x1920
        // recycles the old one; otherwise it is reused.
        if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
            if (bitmap != null) {
                bitmap.recycle();
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }
        // CLEAR mode wipes colour and alpha, so nothing from the previous frame shows through.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // Resetting and restoring the flags keeps settings a previous drawer left on the shared
        // paint out of this frame.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        drawer.draw(canvas, paint);

        FrameBuffer frameBuffer = LruTextureCache.getInstance(context).get2(width, height);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameBuffer.getTextureId());
        // texSubImage2D writes into the texture's existing storage, which fits because the frame
        // buffer is fetched at the bitmap's width and height.
        GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return frameBuffer;
    }

    public void release() {
        released = true;
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
            canvas = null;
        }
    }
}
