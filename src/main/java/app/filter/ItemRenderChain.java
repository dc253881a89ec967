/*
 * Builds and runs, for each item, a list of GL passes that turn the item's source texture into a
 * framebuffer: optional bitmap overlay, transform and rotation, output flip, crop mask, border,
 * and then an optional cached effect. width and height are running values. Each add*Pass can swap
 * them on a quarter-turn or shrink them to a crop, and later passes take the size the earlier ones
 * left, so the order of the add calls matters. runPasses chains the passes through pooled
 * framebuffers. While the filter hub is disabled, the result is stored on the item and can be
 * returned on later calls.
 */
package app.filter;

import android.content.Context;
import android.text.TextUtils;

import app.effects.ItemEffectState;
import app.image.FrameBuffer;
import app.image.GlUtils;
import app.image.LruTextureCache;
import app.image.QuadBuffers;
import app.image.TextureHolder;
import app.util.AppLog;
import app.util.MatrixUtils;

import com.jalralin.graphicproc.graphicsitems.ShapeGraphicItem;
import com.jalralin.graphicproc.utils.FilterHub;

import geometry.IntSize;
import render.OverlayRenderer;

import app.crop2.EffectProperty;

import strings.StringDecoder;

import java.util.ArrayList;
import java.util.List;

/**
 * 滤镜渲染链
 */
public class ItemRenderChain {
    private static final String TAG = StringDecoder.decode("", "");
    private Context context;
    /**
     * Cleared and rebuilt on each renderItem call.
     */
    private List<GLFilter> passes = new ArrayList<>();
    /**
     * The output size so far while passes are being added, reset from the source bitmap in
     * renderItem.
     */
    private int width;
    private int height;
    private final float[] matrix = new float[16];

    private ShaderProgramRenderer shaderRenderer; // 矩阵变换
    private FrameOutputRenderer outputRenderer; // 输出
    private BitmapOverlayRenderer bitmapRenderer;
    private Texture2dRenderer maskRenderer;
    private OverlayRenderer borderRenderer;

    /**
     * The shader and output renderers are created here; the mask, bitmap and border renderers are
     * created on first use.
     */
    public ItemRenderChain(Context context) {
        this.context = context;
        initShaderRenderer();
        initOutputRenderer();
    }

    /**
     * Sizes the hub's mask filter to the output framebuffer, binds the input texture to it, and
     * lets the hub's GL filter draw into output. applyCachedEffect passes the effect frame as
     * input and the chain result as output.
     */
    private FrameBuffer applyFilter(FrameBuffer input, FrameBuffer output, FilterHub filter) {
        int width = output.getWidth();
        int height = output.getHeight();
        filter.getMaskFilter().onOutputSizeChanged(width, height);
        filter.getMaskFilter().setTexture(input.getTextureId(), true);
        return filter.getGlFilter().drawAndRecycle(filter.getMaskFilter(), output, QuadBuffers.vertexBuffer, QuadBuffers.textureBuffer);
    }

    private void initMaskRenderer() {
        if ( maskRenderer == null) {
            maskRenderer = new Texture2dRenderer(context);
            maskRenderer.init();
        }
    }

    private void initBorderRenderer() {
        if ( borderRenderer == null) {
            borderRenderer = new OverlayRenderer(context);
            borderRenderer.init();
        }
    }

    // 初始化输出
    private void initOutputRenderer() {
        if ( outputRenderer == null) {
            outputRenderer = new FrameOutputRenderer(context);
            outputRenderer.init();
        }
    }

    private void initBitmapRenderer() {
        if ( bitmapRenderer == null) {
            bitmapRenderer = new BitmapOverlayRenderer(context);
            bitmapRenderer.init();
        }
    }

    /**
     * 初始化矩阵变换
     */
    private void initShaderRenderer() {
        shaderRenderer = new ShaderProgramRenderer(context);
        shaderRenderer.init();
    }

    // 依次执行 passes，使用状态变量 currentTexId 串联流程
    private FrameBuffer runPasses(int sourceTextureId, List<GLFilter> passes) {
        // Each pass draws the previous texture into a cleared pooled framebuffer of that pass's
        // output size. The previous framebuffer is released only after the next pass has read it.
        // For example, [shader, output] draws source→A and A→B, releases A and returns B. An empty
        // list returns null.
        FrameBuffer prevFrame = null;
        int currentTexId = sourceTextureId;
        for (GLFilter pass : passes) {
            FrameBuffer framebuffer = LruTextureCache.getInstance(context).get2(pass.getOutputWidth(), pass.getOutputHeight());
            GlUtils.clearDefault(framebuffer);
            pass.draw(currentTexId, framebuffer.getFramebufferId());
            currentTexId = framebuffer.getTextureId();
            GlUtils.release(prevFrame);
            prevFrame = framebuffer;
        }
        return prevFrame;
    }

    /**
     * Returns input unchanged when the effect has no class name, or when the item is dirty, the
     * effect is disabled or the hub has no sticker filter. Otherwise it uses the cached render for
     * these params, or asks the item's shape renderer for one.
     */
    private FrameBuffer applyCachedEffect(FrameBuffer input, ShapeGraphicItem item, FilterHub filter) {
        app.effects.FilterRenderer effectFilter = filter.getStickerFilter();
        EffectProperty params = item.getColorParams();
        if ( TextUtils.isEmpty(params.getClassName())) {
            return input;
        }

        // 使用缓存
        if (!item.isDirty() && params.isEnabled() && effectFilter != null) {
            FrameBuffer frame = effectFilter.getCachedRender(params);
            app.effects.FilterRenderer shapeRenderer = item.getShapeRenderer();
            if (frame == null) {
                shapeRenderer.render(filter, params);
                frame = shapeRenderer.getRenderTask();
            } else
                shapeRenderer.cancelRender();
            // The item is left without the effect when neither the cache nor the shape renderer
            // gives a frame.
            if ( frame == null) {
                AppLog.error(TAG, StringDecoder.decode("", ""));
                return input;
            }
            return applyFilter(frame, input, filter);
        }

        return input;
    }

    /**
     * Applies only to cropped items. Afterwards width and height are the crop's pixel size
     * computed from the current size, so passes added later run at the cropped size.
     */
    private void addMaskPass(ShapeGraphicItem item) {
        if(!item.getTransformParams().isCropped())
            return;
        initMaskRenderer();
        maskRenderer.setCropRegion(item.getTransformParams());
        IntSize size = item.getTransformParams().toPixelSize(width, height);
        width = size.getWidth();
        height = size.getHeight();
        maskRenderer.onOutputSizeChanged(width, height);
        passes.add(maskRenderer);
    }

    /**
     * The return value becomes addFramePass's addBaseRotation flag. It is true when the item has
     * no overlay, so the frame pass applies the degree value itself, and false otherwise. When the
     * overlay is present, the pass is added only if updateBitmap succeeds.
     */
    private boolean addBitmapPass(ShapeGraphicItem item) {
        if(item.getFilterStack().isNone()) {
            if (bitmapRenderer != null) {
                bitmapRenderer.clearBitmap();
            }
            return true;
        }
        initBitmapRenderer();
        float rotation = item.getDegreeValue();
        // 处理角度的宽高反转
        if (rotation % 180 != 0) {
            int temp = width;
            width = height;
            height = temp;
        }
        bitmapRenderer.onOutputSizeChanged(width, height);
        if(bitmapRenderer.updateBitmap(rotation, item.getFilterStack()))
            passes.add(bitmapRenderer);
        return  false;
    }

    /**
     * Java evaluates addBitmapPass(item) as an argument before addFramePass runs, so the overlay
     * pass comes before the shader pass in the list. Fit-width uses the shader and output passes
     * only, with both rotations. Fit-height adds the overlay and a shader pass without output or
     * item rotation. Any other item gets overlay, shader plus output, mask and border.
     */
    private void addEffectPasses(ShapeGraphicItem item) {
        if (item.isFitWidth()) {
            addFramePass(item, true, true);
        } else if (item.isFitHeight()) {
            addFramePass(item, false, addBitmapPass(item));
        } else {
            addFramePass(item, true, addBitmapPass(item));
            addMaskPass(item);
            addBorderPass(item);
        }
    }

    private void addFramePass(ShapeGraphicItem item, boolean addOutput, boolean addBaseRotation) {
        MatrixUtils.setIdentity(matrix);
        // The base matrix flips y; any rotation is composed onto it.
        MatrixUtils.scale(matrix, 1, -1, 1);
        // For example, item rotation 30 plus degree value 90 gives 120. Since 120 % 180 != 0 the
        // size is swapped, and since 120 % 360 != 0 the matrix is rotated. A total of 360 does
        // neither.
        float rotation = (addOutput ? item.getRotation() : 0) + (addBaseRotation ? item.getDegreeValue() : 0);

        // 处理角度的宽高反转
        if ( rotation % 180 != 0) {
            int temp = width;
            width = height;
            height = temp;
        }
        if ( rotation % 360 != 0)
            MatrixUtils.rotate(matrix, rotation, 0, 0, -1);
        shaderRenderer.onOutputSizeChanged(width, height);
        shaderRenderer.setMvpMatrix(matrix);
        passes.add(shaderRenderer);

        // Without output, only the shader pass is added and no flip is applied.
        if (!addOutput) return;
        outputRenderer.onOutputSizeChanged(width, height);
        outputRenderer.setFlip(item.isHFlip(), item.isVFlip());
        passes.add(outputRenderer);
    }

    public void release() {
        // Clears the pass list and releases each renderer through releaseQuietly.
        passes.clear();
        GlUtils.releaseQuietly(borderRenderer);
        GlUtils.releaseQuietly(shaderRenderer);
        GlUtils.releaseQuietly(maskRenderer);
        GlUtils.releaseQuietly(bitmapRenderer);
    }

    public FrameBuffer renderItem(TextureHolder bitmap, ShapeGraphicItem item, FilterHub filterHub) {
        int texId = bitmap.getTextureId();
        // Reset on every call because adding passes changes these fields.
        width = bitmap.getWidth();
        height = bitmap.getHeight();

        // This path uses the transform, output and crop passes only, and skips the overlay,
        // border, cached effect and the item's stored frame.
        if (item.isVisible3()) {
            passes.clear();
            addFramePass(item, true,true);
            addMaskPass(item);
            return runPasses(bitmap.getTextureId(), passes);
        }

        if (!filterHub.isEnabled()) {
            ItemEffectState state = item.getMaskRenderer();
            boolean dirty = state.updateIfChanged(item);
            FrameBuffer frame = state.getRenderTask();
            // The stored frame is returned only when updateIfChanged returns true and the frame is
            // valid. Otherwise it is released and the passes are rebuilt.
            if (dirty && frame != null && frame.isValid())
                return frame;
            GlUtils.release(frame);
        }

        passes.clear();
        addEffectPasses(item);
        FrameBuffer frame = runPasses(texId, passes);
        frame = applyCachedEffect(frame, item, filterHub);
        if (!filterHub.isEnabled()) {
            // The new result is stored on the item so a later call can return it from the check
            // above.
            item.getMaskRenderer().setRenderTask(frame);
        }
        return frame;
    }

    public void addBorderPass(ShapeGraphicItem item) {
        // Skipped when the texture params are blank and no color effect class is set. Otherwise it
        // runs at the current running size, which already includes any crop.
        if (item.getTextureParams().isBlank() && TextUtils.isEmpty(item.getColorParams().getClassName()))
            return;

        initBorderRenderer();
        borderRenderer.setItemInfo(item.getTextureParams());
        borderRenderer.setPipInfo(item.getColorParams());
        borderRenderer.onOutputSizeChanged(width, height);
        passes.add(borderRenderer);
    }

}
