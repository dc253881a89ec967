/*
 * Draws a graphic item as an overlay on the filter's output. The item is painted into a bitmap,
 * uploaded as a texture and drawn through an AlphaScaleFilter whose matrix places it over the
 * item's on-screen rectangle. onOutputSizeChanged builds the texture, the matrix and the inner
 * filter, so onDraw adds nothing before it has run. onDestroy releases them.
 */
package app.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLES20;

import com.jalralin.graphicproc.graphicsitems.ImageItem3;

import app.util.AppLog;
import app.util.MatrixUtils;

import app.image.GlStateStack;
import app.image.QuadBuffers;

import jp.co.cyberagent.android.gpuimage.BaseFilter;
import jp.co.cyberagent.android.gpuimage.AlphaScaleFilter;

import app.image.TextureHolder;

import strings.StringDecoder;

public class ItemMaskFilter extends BaseFilter {
    private final Context appContext;
    private final ImageItem3 canvasItem;
    private final TextureHolder textureHolder = new TextureHolder();
    private final float[] mvpMatrix = new float[16];
    private AlphaScaleFilter filter;
    private final String tag = StringDecoder.decode("", "");

    public ItemMaskFilter(Context context, ImageItem3 item) {
        this.appContext = context;
        this.canvasItem = item;
    }

    /**
     * The bitmap scales the item bounds so that the shorter output side counts as at least 640 px.
     * For a 320x480 output coef is 2, so 100x50 bounds give a 200x100 bitmap; outputs of 640 or
     * more keep coef 1. The matrix is rebuilt only when that texture is made.
     */
    private void updateMatrix(int w, int h) {
        final int size = Math.min(w, h);
        final Rect itemBounds = this.canvasItem.getScaledRect(w, h);
        final float coef = Math.max(640.0F / (float) size, 1.0F);
        final int process = Math.round(itemBounds.width() * coef);
        final int height = Math.round(itemBounds.height() * coef);
        if (createTexture(process, height)) {
            float scaleX = itemBounds.centerX();
            float scaleY = (float) w;
            float scaleXX = scaleY / 2.0F;
            float scaleYY = itemBounds.centerY();
            float _height = (float) h;
            float _heightHalf = _height / 2.0F;
            float sx = itemBounds.width() / scaleY;
            float sy = itemBounds.height() / _height;
            // Offsets are in clip space, from -1 to 1: for width 1000 and centerX 750, tx is
            // (750-500)/500 = 0.5. The y offset is negated because view y grows downward while
            // clip-space y grows upward.
            float tx = (scaleX - scaleXX) / scaleXX;
            float ty = -(scaleYY - _heightHalf) / _heightHalf;
            MatrixUtils.setIdentity(this.mvpMatrix);
            // With supportAlpha set, negating both the y scale and the y offset mirrors the quad
            // vertically about the centre.
            if (this.supportAlpha) {
                sy *= -1.0F;
                ty *= -1.0F;
            }

            MatrixUtils.scale(this.mvpMatrix, sx, sy, 1.0F);
            MatrixUtils.translate(this.mvpMatrix, tx, ty, 0.0F);
        }

        AppLog.error(this.tag, StringDecoder.decode("", "") + w + StringDecoder.decode("", "") + h + StringDecoder.decode("", "") + itemBounds);
    }

    private boolean createTexture(int w, int h) {
        try {
            final Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            if (bitmap != null) {
                this.canvasItem.drawTo(bitmap);
                this.textureHolder.update(bitmap);
                return true;
            }

            return false;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            AppLog.errorWithStack(this.tag, StringDecoder.decode("", ""), throwable);
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.textureHolder.release();
        if (this.filter != null) {
            this.filter.destroy();
            this.filter = null;
        }
    }

    @Override
    public void onDraw(int i) {
        super.onDraw(i);
        if (this.filter != null && this.textureHolder.getTextureId() != -1) {
            GlStateStack.saveState();
            // GL_ONE with GL_ONE_MINUS_SRC_ALPHA composites premultiplied-alpha texels over what
            // the base filter already drew.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            GLES20.glViewport(0, 0, this.width, this.height);
            this.filter.onDraw(this.textureHolder.getTextureId(), QuadBuffers.vertexBuffer, QuadBuffers.flippedTextureBuffer);
            GlStateStack.restoreState();
        }

    }

    @Override
    public void onOutputSizeChanged(int w, int h) {
        super.onOutputSizeChanged(w, h);
        this.updateMatrix(w, h);
        if (this.filter == null) {
            this.filter = new AlphaScaleFilter(this.appContext);
            this.filter.init();
        }

        this.filter.setAlpha(1.0F);
        this.filter.setMvpMatrix(this.mvpMatrix);
        this.filter.onOutputSizeChanged(this.width, this.height);
    }
}
