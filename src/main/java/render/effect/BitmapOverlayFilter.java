/*
 * Loads a bitmap for an item's filter configuration, uploads it to a texture, and draws the
 * incoming texture through a LayerBlendGroupFilter that blends it with that bitmap. updateItem
 * must run before onDraw. It stores the rotation, reloads the bitmap when needed and configures
 * the blend filter. onDraw may first draw the input rotated into a pooled framebuffer, then draws
 * the overlay into the caller's framebuffer. The bitmap, its texture and the last copied ItemState
 * are shared by these steps and decide when a reload can be skipped.
 */
package render.effect;

import app.render.RenderPass;
import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import app.filter.blend.LayerBlendGroupFilter;
import app.gl.FrameBufferCache;
import app.gl.GlBuffers;
import app.gl.GlUtils;
import app.gl.TextureFrameBuffer;
import app.util.ImageUtils;
import app.util.MatrixUtil;

import app.image.TextureHolder;

import com.jalralin.graphicproc.utils.ImageCacheManager;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import app.edit.model.ItemState;

public class BitmapOverlayFilter extends RenderPass {

    private LayerBlendGroupFilter overlayFilter;
    /**
     * Holds the copy from the last successful updateItem; loadBitmap compares the new item against
     * it before it is replaced.
     */
    private ItemState itemProps = ItemState.createNone();
    private Bitmap bitmap;
    private TextureHolder textureHolder = new TextureHolder();
    private GPUImageFilter rotateFilter;
    /**
     * Reused for every rotated draw, so no matrix is allocated per frame.
     */
    float[] mvpMatrix = new float[16];
    float rotation;

    public BitmapOverlayFilter(Context context) {
        super(context);
    }


    /**
     * Draws textureId into a pooled framebuffer of the output size, using an identity matrix
     * rotated by -rotation about (0, 0, -1). The caller owns the returned buffer and must recycle
     * it, as onDraw does.
     */
    private TextureFrameBuffer drawRotated(int textureId) {
        TextureFrameBuffer dst = FrameBufferCache.getInstance(context).get2(outputWidth, outputHeight);
        // Also recreates the filter when it exists but is no longer initialized, for example after
        // release destroyed it.
        if (rotateFilter == null || !rotateFilter.isInitialized()) {
            rotateFilter = new GPUImageFilter(context);
            rotateFilter.init();
        }

        // The size is pushed on every call because outputWidth and outputHeight can change between
        // updates.
        rotateFilter.onOutputSizeChanged(outputWidth, outputHeight);
        MatrixUtil.setIdentity(mvpMatrix);
        MatrixUtil.rotate(mvpMatrix,-rotation, 0.0f, 0.0f, -1.0f);
        rotateFilter.setMvpMatrix(mvpMatrix);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, dst.getFramebufferId());
        GLES20.glViewport(0, 0, outputWidth, outputHeight);
        rotateFilter.setOutputFrameBuffer(dst.getFramebufferId());
        rotateFilter.onDraw(textureId,  GlBuffers.vertexBuffer,  GlBuffers.textureBuffer);
        return dst;
    }

    /**
     * Reloading is skipped only when the bitmap and texture are both valid and scratch is
     * unchanged. Otherwise, an unchanged flagged tries the cache first. If flagged changed or the
     * cache gave nothing usable, the bitmap is read from the file. Example: flagged goes from
     * false to true, so the cache step is skipped and the file load runs.
     */
    private void loadBitmap(ItemState item) {
        if (ImageUtils.isBitmapValid(bitmap) && textureHolder.isValid()) {
            if (itemProps.scratch == item.scratch) {
                return;
            }
        }

        String filePath = item.getDisplayLabel();
        if (itemProps.flagged == item.flagged) {
            bitmap = ImageCacheManager.getInstance(context).loadBitmap(context, filePath, false);
        }
        if (!ImageUtils.isBitmapValid(bitmap) || itemProps.flagged != item.flagged) {
            bitmap = ImageCacheManager.getInstance(context).loadBitmapFromFile(context, filePath, true);
        }

        // textureHolder's validity thus records whether a bitmap was loaded, and updateItem
        // returns false on that.
        if (ImageUtils.isBitmapValid(bitmap)) {
            textureHolder.upload(bitmap, false);
        } else {
            textureHolder.release();
        }
    }


    private void initOverlayFilter() {
        if (overlayFilter == null || !overlayFilter.isInitialized()) {
            overlayFilter = new LayerBlendGroupFilter(context);
            overlayFilter.init();
            overlayFilter.onOutputSizeChanged(outputWidth, outputHeight);
        }
    }

    private void drawOverlay(int textureId, int framebuffer) {

        // set matrix as identity matrix
        overlayFilter.setMvpMatrix(MatrixUtil.identityMatrix);

        // bind the provided target framebuffer and render
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);

        GLES20.glViewport(0, 0, outputWidth, outputHeight);
        overlayFilter.setOutputFrameBuffer(framebuffer);

        overlayFilter.onDraw(textureId, GlBuffers.vertexBuffer,  GlBuffers.textureBuffer);
    }

    /**
     * Returns false when no texture could be made; the pipeline then leaves this pass out. The
     * config is copied only when it differs, so the next loadBitmap compares against the values
     * last applied.
     */
    public boolean updateItem(float  originalDegree, ItemState effectConfig) {
        rotation = originalDegree;
        this.loadBitmap(effectConfig);
        if (!textureHolder.isValid()) {
            return false;
        }
        initOverlayFilter();
        if (!itemProps.equals(effectConfig)) {
            itemProps = effectConfig.copy();
        }
        overlayFilter.drawWithMask(itemProps, bitmap,this.textureHolder);
        overlayFilter.onOutputSizeChanged(outputWidth, outputHeight);
        return true;
    }

    @Override
    public boolean onDraw(int textureId, int framebufferId) {
        // A zero rotation draws straight from the input and skips the intermediate buffer.
        // Otherwise the rotated copy is recycled right after the overlay has read it.
        if (rotation != 0.0f) {
            TextureFrameBuffer rotated = drawRotated(textureId);
            drawOverlay(rotated.getTextureId(), framebufferId);
            rotated.recycle();
        } else {
            drawOverlay(textureId, framebufferId);
        }
        return true;
    }


    @Override
    public void release() {
        super.release();
        GlUtils.destroyFilter(overlayFilter);
        GlUtils.destroyFilter(rotateFilter);
        textureHolder.release();
    }

    /**
     * Only the bitmap reference is dropped; the uploaded texture stays until release.
     */
    public void clearBitmap() {
        bitmap = null;
    }
}
