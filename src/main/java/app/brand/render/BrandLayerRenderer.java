/*
 * Draws a logo as an overlay on a GL frame. On each output size change, the logo is painted into a
 * new bitmap and handed to the TextureHolder, and an MVP matrix is built that shrinks and moves
 * the full-screen quad onto the logo rectangle. onOutputSizeChanged must run before onDraw,
 * because it creates the AlphaScaleFilter and the texture that onDraw checks for. onDraw blends
 * that texture over the current target, and onDestroy releases the texture and the filter.
 */
package app.brand.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLES20;

import app.gl.GlBlendStateUtils;
import app.gl.GlBuffers;
import app.util.Logger;
import app.util.MatrixUtil;

import app.image.TextureHolder;

import com.jalralin.graphicproc.graphicsitems.WatermarkItem;

import jp.co.cyberagent.android.gpuimage.BaseFilter;
import jp.co.cyberagent.android.gpuimage.AlphaScaleFilter;

/**
 * 水印渲染
 */
public class BrandLayerRenderer extends BaseFilter {
    private final String TAG = "BrandLayerRenderer";
    private final Context context;
    private final WatermarkItem brandItem;
    private final TextureHolder textureHolder = new TextureHolder();
    /**
     * Rebuilt by updateMatrix on every size change and then passed to the filter in
     * onOutputSizeChanged.
     */
    private final float[] mvpMatrix = new float[16];//vertex坐标映射到目标区域
    private AlphaScaleFilter filter;

    public BrandLayerRenderer(Context context, WatermarkItem brandItem) {
        this.context = context;
        this.brandItem = brandItem;
    }

    /**
     * If the texture cannot be created, the matrix keeps its previous contents and only the log
     * line runs.
     */
    private void updateMatrix(final int outputWidth, final int outputHeight) {
        int minWidth = Math.min(outputWidth, outputHeight);
        Rect  logoRect = brandItem.getLogoRect(outputWidth, outputHeight);
        int targetMinSize = 640;
        // This renders the bitmap as if the shorter output side were at least 640 px, and never
        // below the rect's own size. For 320x480 output, the factor is max(2, 1) = 2, so a 100x50
        // logo rect gives a 200x100 bitmap. For 1080x1920 output, 640/1080 is below 1, so the
        // factor is 1.
        float scaleFactor = Math.max(targetMinSize / (float) minWidth, 1);
        boolean success = initializeTexture(
                Math.round(logoRect.width() * scaleFactor),
                Math.round(logoRect.height() * scaleFactor));
        if (success) {
            float centerX = logoRect.centerX();
            float centerY = logoRect.centerY();
            // The quad spans -1..1, so the rect-to-output ratio is the rect's size in clip space.
            // A 200 px wide rect on 1000 px output gives 0.2, so the quad spans -0.2..0.2, which
            // is 0.4 of the 2-unit width, or 200 px.
            float scaleX = logoRect.width() / (float) outputWidth;
            float scaleY = logoRect.height() / (float) outputHeight;
            // This converts the rect center from pixel coordinates, with y growing down, to clip
            // coordinates, with y growing up. Center x 750 of width 1000 gives (750-500)/500 =
            // 0.5. Center y 250 of height 1000 gives -(250-500)/500 = 0.5.
            float data[] = {
                    (centerX - outputWidth / 2f) / (outputWidth / 2f),
                    -(centerY - outputHeight / 2f) / (outputHeight / 2f)
            };
            MatrixUtil.setIdentity(mvpMatrix);//不要有旋转
            //CW坐标系opengl sampler左下为原点，flip后bitmap左下也为原点
            if (supportAlpha) {
                scaleY *= -1;
                data[1] *= -1;
            }
            MatrixUtil.scale(mvpMatrix, scaleX, scaleY, 1);
            MatrixUtil.translate(mvpMatrix, data[0], data[1], 0);
        }
        Logger.error(TAG, "outputSize: " + outputWidth + " x " + outputHeight + ", bounds: " + logoRect);
    }


    /**
     * A zero width or height, as from an empty logo rect, makes createBitmap throw. That, and any
     * other Throwable including OutOfMemoryError, is caught and reported as false.
     */
    private boolean initializeTexture(int width, int height) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // On failure, false is returned and the matrix is left unchanged, and onDraw() skips
            // drawing when no texture is held.
            if (bitmap != null) {
                brandItem.drawLogoOnBitmap(bitmap);
                textureHolder.update(bitmap);
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.errorWithThrowable(TAG, "initializeTexture failed", e);
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        textureHolder.release();
        if (filter != null) {
            filter.destroy();
            // Resetting to null lets a later onOutputSizeChanged create and init a fresh filter.
            filter = null;
        }
    }

    @Override
    public void onDraw(final int textureId) {
        super.onDraw(textureId);
        // Draws only after onOutputSizeChanged() has created the filter and a texture exists.
        if (filter != null && textureHolder.getTextureId() != -1) {
            // Saving and restoring the blend state keeps the changed blend function from affecting
            // later draws.
            GlBlendStateUtils.saveBlendState();
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);//预乘alpha rgb
            GLES20.glViewport(0, 0, width, height);
            filter.onDraw(textureHolder.getTextureId(), GlBuffers.vertexBuffer, GlBuffers.flippedTextureBuffer);
            GlBlendStateUtils.restoreBlendState();
        }
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        updateMatrix(width, height);//包含initializeTexture
        // The filter is created once and reused across size changes; onDestroy() destroys it and resets it
        // to null.
        if (filter == null) {
            filter = new AlphaScaleFilter(context);
            filter.init();
        }
        // Alpha is reset to fully opaque on every size change.
        filter.setAlpha(1.0f);
        filter.setMvpMatrix(mvpMatrix);
        filter.onOutputSizeChanged(width, height);
    }
}
