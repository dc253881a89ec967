/*
 * Rotates an input texture if needed, then draws it through a transform-and-overlay group that
 * combines it with a bitmap chosen by the item's state. updateBitmap must run before draw. It
 * stores the rotation, loads or reuses the bitmap and its texture, creates the mask filter on
 * first use and passes the state to it. draw then renders into the target framebuffer, going
 * through a pooled intermediate framebuffer only when the rotation is nonzero. width and height
 * are the inherited output size, so onOutputSizeChanged must come before updateBitmap.
 */
package app.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import app.edit.model.ItemState;
import app.filter2.TransformOverlayGroup;
import app.image.FrameBuffer;
import app.image.GlUtils;
import app.image.LruTextureCache;
import app.image.QuadBuffers;
import app.image.TextureHolder;
import app.util.BitmapUtils;
import app.util.MatrixUtils;

import com.jalralin.graphicproc.utils.ImageMaskManager;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * 将位图叠加绘制到FBO的Renderer
 */
public class BitmapOverlayRenderer extends Texture2dRenderer {
    /**
     * Used only by rotateTexture, and created again whenever it is missing or reports that it is
     * not initialized.
     */
    private GPUImageFilter filter;
    /**
     * The last state that was applied. It starts as the "none" state, so the first loadBitmap
     * compares the new scratch and level values against that state.
     */
    private ItemState params = ItemState.createNone();
    /**
     * A scratch matrix that rotateTexture rebuilds on every call.
     */
    float[] matrix = new float[16];
    private TransformOverlayGroup maskFilter;
    private TextureHolder bitmapInput = new TextureHolder();
    private Bitmap bitmap;
    /**
     * Rotation in degrees, written by updateBitmap and read by draw.
     */
    float rotation;

    public BitmapOverlayRenderer(Context context) {
        super(context);
    }

    /**
     * Draws the texture into a pooled framebuffer of the current output size, rotated by -rotation
     * about the negative z axis. The caller must release the returned frame, which draw does once
     * the mask pass has read it.
     */
    private FrameBuffer rotateTexture(int textureId) {
        FrameBuffer frame = LruTextureCache.getInstance(context).get2(width, height);

        if (filter == null || !filter.isInitialized()) {
            filter = new GPUImageFilter(context);
            filter.init();
        }

        // The size is pushed on every call because the output size can change between draws.
        filter.onOutputSizeChanged(width, height);

        MatrixUtils.setIdentity(matrix);
        MatrixUtils.rotate(matrix, -rotation, 0, 0, -1);

        filter.setMvpMatrix(matrix);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frame.getFramebufferId());
        GLES20.glViewport(0, 0, width, height);
        filter.setOutputFrameBuffer(frame.getFramebufferId());
        filter.onDraw(textureId, QuadBuffers.vertexBuffer, QuadBuffers.textureBuffer);
        return frame;
    }

    /**
     * Returns early only when the bitmap and its texture are both valid and scratch is unchanged.
     * Otherwise, when the level is unchanged it tries the uncached load first and falls back to
     * loadAndCacheBitmap if that fails; a changed level always goes to loadAndCacheBitmap.
     * Comparisons use this.params, which still holds the previous state because updateBitmap
     * replaces it only afterwards.
     */
    private void loadBitmap(ItemState params) {
        if( BitmapUtils.isValid(bitmap)
                && bitmapInput.isValid()
                && this.params.scratch == params.scratch
        ) {
            return;
        }
        String path = params.getDisplayLabel();
        if( this.params.level == params.level )
            bitmap = ImageMaskManager.getInstance(context).loadBitmap(context, path, false);
        if ( !BitmapUtils.isValid(bitmap) || this.params.level != params.level )
            bitmap = ImageMaskManager.getInstance(context).loadAndCacheBitmap(context, path, true);
        // On failure the texture is released, so bitmapInput.isValid() tells updateBitmap that
        // loading failed.
        if ( BitmapUtils.isValid(bitmap)) {
            bitmapInput.upload(bitmap, false);
        } else {
            bitmapInput.release();
        }
    }

    private void initMaskFilter() {
        if ( maskFilter == null || !maskFilter.isInitialized() ){
            maskFilter = new TransformOverlayGroup(context);
            maskFilter.init();
            maskFilter.onOutputSizeChanged(width, height);
        }
    }

    /**
     * The MVP matrix is the identity because rotateTexture has already applied any rotation.
     */
    private void drawMask(int textureId, int framebufferId) {
        maskFilter.setMvpMatrix(MatrixUtils.identityMatrix);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        GLES20.glViewport(0, 0, width, height);
        maskFilter.setOutputFrameBuffer(framebufferId);
        maskFilter.onDraw(textureId, QuadBuffers.vertexBuffer, QuadBuffers.textureBuffer);
    }

    // 载入位图并刷新参数
    public boolean updateBitmap(float rotation, ItemState params) {
        // A return of false makes ItemRenderChain leave this pass out. loadBitmap has to run
        // before this.params is replaced, because it compares the incoming state with the stored
        // one.
        this.rotation = rotation;
        loadBitmap(params);
        if ( !bitmapInput.isValid() ) // 加载失败
            return false;
        initMaskFilter();
        // The stored state is replaced by a copy only when equals reports a difference, so an
        // equal incoming state keeps the current instance.
        if ( !this.params.equals(params) )
            this.params = params.copy();
        maskFilter.processFrame(this.params, bitmap, bitmapInput);
        maskFilter.onOutputSizeChanged(width, height);
        return true;
    }

    @Override
    public boolean draw(int textureId, int framebufferId) {
        // With zero rotation, drawing goes straight from the input texture and no intermediate
        // framebuffer is needed.
        if (rotation != 0) {
            FrameBuffer frame = rotateTexture(textureId);
            drawMask(frame.getTextureId(), framebufferId);
            frame.release();
        } else {
            drawMask(textureId, framebufferId);
        }
        return true;
    }

    @Override
    public void release() {
        super.release();
        GlUtils.destroyFilter(maskFilter);
        bitmapInput.release();
    }

    /**
     * Only the reference is dropped; the uploaded texture stays. The next loadBitmap fails its
     * reuse check and loads again.
     */
    public void clearBitmap() {
        bitmap = null;
    }

}
