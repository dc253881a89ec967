/*
 * Draws with Canvas onto a Surface whose SurfaceTexture feeds an external OES texture, then
 * converts that texture into a frame buffer. The constructor makes GL calls, so it and render must
 * run on a thread with a current GL context. render clears the canvas to transparent, lets a
 * DrawCallback paint, posts the canvas, latches the frame into the texture, and draws it through
 * OesTextureConverter into a cached frame buffer of the size last given to setSize. release frees
 * everything and makes isAvailable return false.
 */
package render.effect;

import static android.opengl.GLES20.*;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import javax.microedition.khronos.opengles.GL10;

import app.gl.FrameBufferCache;
import app.gl.TextureFrameBuffer;
import app.util.MatrixUtil;

import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

/**
 * Draws onto a canvas-backed surface with a transparent background and copies the result into a
 * frame buffer.
 */
public class OffscreenRenderer {

    /**
     * Gets a canvas that is already cleared, plus one anti-aliased Paint kept across renders, so
     * settings the callback changes on it persist.
     */
    public interface DrawCallback {
        void draw(Canvas c, Paint p);
    }

    private final Context context;
    private final OesTextureConverter converter;
    private final int textureId;
    private final SurfaceTexture surfaceTexture;
    private final Surface surface;
    private int surfaceWidth;
    private int surfaceHeight;
    private boolean available;
    private Paint clearPaint;
    private Paint drawPaint;

    public OffscreenRenderer(Context context) {
        this.context = context;
        converter = new OesTextureConverter(context);
        converter.init();
        // Identity matrices make the converter copy the texture without any geometric change.
        converter.setTransformMatrix(MatrixUtil.identityMatrix);
        converter.setTextureMatrix(MatrixUtil.identityMatrix);

        textureId = createTexture();
        surfaceTexture = new SurfaceTexture(textureId);
        surface = new Surface(surfaceTexture);

        available = true;
        clearPaint = new Paint();
        // CLEAR mode sets every pixel to transparent, which gives the transparent background.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    private int createTexture() {
        int[] textures = new int[1];
        glGenTextures(1, textures, 0);
        // SurfaceTexture can only fill the external OES target, so the texture is bound there.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);

        glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MIN_FILTER,
                GL10.GL_LINEAR);
        glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MAG_FILTER,
                GL10.GL_LINEAR);
        // Clamp to edge is the only option
        glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_S,
                GL10.GL_CLAMP_TO_EDGE);
        glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_T,
                GL10.GL_CLAMP_TO_EDGE);

        return textures[0];
    }

    public boolean isAvailable() {
        return available;
    }

    public void release() {
        surfaceTexture.release();
        converter.release();
        surface.release();
        OpenGlUtils.deleteTexture(textureId);
        available = false;
    }

    public void setSize(int w, int h) {
        // Buffer and converter sizes are only updated on a real change, but the fields are stored
        // every time.
        if (w != surfaceWidth || h != surfaceHeight) {
            surfaceTexture.setDefaultBufferSize(w, h);
            converter.onOutputSizeChanged(w, h);
        }
        surfaceWidth = w;
        surfaceHeight = h;
    }

    public TextureFrameBuffer render(DrawCallback callback) {
        // A null dirty rect locks the whole surface.
        Canvas canvas = surface.lockCanvas(null);

        canvas.drawPaint(clearPaint);
        if (callback != null) {
            callback.draw(canvas, drawPaint);
        }
        surface.unlockCanvasAndPost(canvas);

        // Must follow unlockCanvasAndPost: it pulls the newly posted frame into textureId on the
        // GL thread.
        surfaceTexture.updateTexImage();
        // The target is sized from surfaceWidth and surfaceHeight, so call setSize before the
        // first render.
        TextureFrameBuffer target = FrameBufferCache.getInstance(context)
                .get2(surfaceWidth, surfaceHeight);
        converter.draw(textureId, target.getFramebufferId());
        return target;
    }
}
