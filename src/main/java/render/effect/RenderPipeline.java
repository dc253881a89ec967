/*
 * Builds and runs a chain of render passes for one GridImageItem, turning a source texture into a
 * pooled TextureFrameBuffer. render picks the steps by item state. Primary items get only the
 * transform and crop blur. Other items get transform, flip, overlay, blur and effect as their mode
 * allows, then an optional tone step that blends in a style frame buffer. width and height are
 * shared working fields: each step may swap or rescale them and sizes its pass from them, so the
 * order in which steps run decides every pass size. When the image engine is disabled, the result
 * is cached on the item's FrameBuffer and reused while it is up to date.
 */
package render.effect;

import android.content.Context;
import android.text.TextUtils;

import app.crop2.EffectProperty;
import app.gl.FrameBufferCache;
import app.gl.GlBuffers;
import app.gl.GlUtils;
import app.gl.TextureFrameBuffer;
import app.util.Logger;
import app.util.MatrixUtil;

import app.image.TextureHolder;

import com.jalralin.graphicproc.graphicsitems.GridImageItem;
import com.jalralin.graphicproc.utils.ImageEngineHolder;

import java.util.ArrayList;
import java.util.List;

import app.cache.EffectResource;
import app.cache.FrameBuffer;

import app.render.RenderPass;

import app.geometry.Size2;

public class RenderPipeline {
    private Context context;
    private BitmapOverlayFilter overlayFilter;
    private OpData blurFilter;
    private TextureShaderFilter baseFilter;
    private FlipFilter flipFilter;
    private ItemEffectFilter itemEffectFilter;
    /**
     * Rebuilt from scratch on each render; runPasses draws the passes in list order.
     */
    private List<RenderPass> passes = new ArrayList<>();
    private final float[] mvpMatrix = new float[16];

    /**
     * Current output size while passes are added; render resets it from the source texture each
     * time.
     */
    private int width;
    private int height;

    /**
     * The base and flip passes are created eagerly; the blur, effect and overlay passes are
     * created on first need.
     */
    public RenderPipeline(Context context) {
        this.context = context;
        initBaseFilter();
        initFlipFilter();
    }

    /**
     * Sizes the tone engine to src, gives it the style frame buffer's texture as its second input,
     * and draws src through it with the beauty engine. The returned buffer replaces src.
     */
    private TextureFrameBuffer applyTextItem(TextureFrameBuffer textFrameBuffer, TextureFrameBuffer src, ImageEngineHolder imageEngineHolder) {
        int w = src.getWidth();
        int h = src.getHeight();

        imageEngineHolder.getToneEngine().onOutputSizeChanged(w, h);
        imageEngineHolder.getToneEngine().setTexture(textFrameBuffer.getTextureId(), true);
        src = imageEngineHolder.getBeautyEngine().drawFilter(imageEngineHolder.getToneEngine(), src, 0, GlBuffers.vertexBuffer, GlBuffers.textureBuffer);
        return src;
    }

    private void initBlurFilter() {
        if (blurFilter == null) {
            blurFilter = new OpData(context);
            blurFilter.onInit();
        }
    }

    private void initEffectFilter() {
        if (itemEffectFilter == null) {
            itemEffectFilter = new ItemEffectFilter(context);
            itemEffectFilter.onInit();
        }
    }
    private void initFlipFilter() {
        if (flipFilter == null) {
            flipFilter = new FlipFilter(context);
            flipFilter.onInit();
        }
    }

    private void initOverlayFilter() {
        if (overlayFilter == null) {
            overlayFilter = new BitmapOverlayFilter(context);
            overlayFilter.onInit();
        }
    }

    private void initBaseFilter() {
        baseFilter = new TextureShaderFilter(context);
        baseFilter.onInit();
    }

    /**
     * Each pass draws into a new pooled buffer of its own output size, cleared to transparent.
     * That buffer's texture feeds the next pass, and the previous buffer is recycled once it has
     * been read. Example: with base then flip, base draws the source into A, flip draws A into B,
     * A is recycled and B is returned. An empty list returns null, and the source texture is never
     * recycled here.
     */
    private TextureFrameBuffer runPasses(int srcTexture, List<RenderPass> passes) {
        TextureFrameBuffer output = null;
        int textureId = srcTexture;

        for (RenderPass pass : passes) {
            TextureFrameBuffer newOutput = FrameBufferCache.getInstance(context).get2(pass.getOutputWidth(), pass.getOutputHeight());

            GlUtils.clearFramebufferTransparent(newOutput);
            pass.onDraw(textureId, newOutput.getFramebufferId());
            textureId = newOutput.getTextureId();
            // recycle the old one and set to new output.
            GlUtils.recycleFrame(output);
            output = newOutput;
        }
        return output;
    }

    /**
     * Runs only for an enabled shadow style that has a class name, outside interactive mode. It
     * reuses a frame buffer the model loader already holds for the same style; otherwise the
     * item's helper renders one. It returns src unchanged when the loader or the buffer is
     * missing.
     */
    private TextureFrameBuffer applyTextTexture(TextureFrameBuffer src, GridImageItem gridImageItem, ImageEngineHolder imageEngineHolder) {
        EffectResource modelLoader = imageEngineHolder.getModelLoader();
        TextureFrameBuffer sameWithGroupFramBuffer = null;
        EffectProperty sTextEffectStyle = gridImageItem.getShadowStyle();
        if (!TextUtils.isEmpty(sTextEffectStyle.getClassName()) && !gridImageItem.isInteractiveMode()) {
            if (sTextEffectStyle.isEnabled()) {
                if (modelLoader == null) {
                    return src;
                }

                sameWithGroupFramBuffer = modelLoader.findFrameBuffer(sTextEffectStyle);

                EffectResource glHelper = gridImageItem.getGlHelper();
                if (sameWithGroupFramBuffer == null) {
                    glHelper.render(imageEngineHolder, sTextEffectStyle);
                    sameWithGroupFramBuffer = glHelper.getFrameBuffer();
                } else {
                    glHelper.reset();
                }

                if (sameWithGroupFramBuffer == null) {
                    Logger.error("ImageTextureBuilder", "error  sameWithGroupFramBuffer = null");
                    return src;
                }

                src = applyTextItem(sameWithGroupFramBuffer, src, imageEngineHolder);
            }
        }
        return src;
    }

    /**
     * Only cropped items get this pass. The working size becomes the scale helper's cropped size,
     * so every pass added after it is sized to the crop.
     */
    private void applyBlur(GridImageItem gridImageItem) {
        if (!gridImageItem.getScaleHelper().isCropped())
            return;

        initBlurFilter();
        blurFilter.setScaleHelper(gridImageItem.getScaleHelper());

        Size2 outputSize = gridImageItem.getScaleHelper().toSize(width, height);
        width = outputSize.getWidth();
        height = outputSize.getHeight();

        blurFilter.onOutputSizeChanged(width, height);
        passes.add(blurFilter);

    }

    /**
     * Returns true when there is no overlay config and false otherwise. Callers pass the result as
     * applyOriginDegree, so the original rotation goes into the base transform only when no
     * overlay is configured.
     */
    private boolean applyOverlay(GridImageItem gridImageItem) {
        // 没有边框，释放掉bitmap资源
        if (gridImageItem.getFilterConfig().isNone()) {
            if (overlayFilter != null) {
                overlayFilter.clearBitmap();
            }
            return true;
        }

        initOverlayFilter();
        float originalIndex = gridImageItem.getOriginalIndex();
        // Example: 1920x1080 with an original angle of 90 becomes 1080x1920; 180 leaves the size
        // as it is.
        if (originalIndex % 180 != 0) {
            int tmp = width;
            width = height;
            height = tmp;
        }

        overlayFilter.onOutputSizeChanged(width, height);
        if (overlayFilter.updateItem(originalIndex, gridImageItem.getFilterConfig())) {
            passes.add(overlayFilter);
        }
        return false;
    }

    /**
     * Java evaluates applyOverlay as an argument before applyTransform runs. Its pass and size
     * swap therefore come before the base and flip passes in the list. Crop mode drops the user
     * angle and the flip pass. Only the default mode adds blur and effect.
     */
    private void applyItems(GridImageItem gridImageItem) {
       if (gridImageItem.isPreviewMode()) {
           applyTransform(gridImageItem,true, true);
       } else if (gridImageItem.isCropMode()){
           applyTransform(gridImageItem,false, applyOverlay(gridImageItem));
       } else {
           applyTransform(gridImageItem,true, applyOverlay(gridImageItem));
           applyBlur(gridImageItem);
           applyEffect(gridImageItem);
       }
    }

    /**
     * The base matrix always flips Y. The degree is the user angle plus the original angle, each
     * included only when its flag is set. Example: 90 + 180 = 270, so the size swaps and the
     * matrix rotates 270. A sum of 360 neither swaps nor rotates. The flip pass is added only when
     * the user angle applies.
     */
    private void applyTransform(GridImageItem item, boolean applyDegree, boolean applyOriginDegree) {
        MatrixUtil.setIdentity(mvpMatrix);
        MatrixUtil.scale(mvpMatrix, 1.0f, -1.0f, 1.0f);
        float degree = applyDegree ? item.getDegreeValue() : 0;
        degree += applyOriginDegree ? item.getOriginalIndex() : 0.0f;

        if (degree % 180 != 0) {
            int tmp = width;
            width = height;
            height = tmp;
        }

        if (degree % 360 != 0) {
            MatrixUtil.rotate(mvpMatrix,degree, 0.0f, 0.0f, -1.0f);
        }

        baseFilter.onOutputSizeChanged(width, height);
        baseFilter.setVertexMatrix(mvpMatrix);
        passes.add(baseFilter);

        if (!applyDegree) {
            return;
        }

        flipFilter.onOutputSizeChanged(width, height);
        flipFilter.setFlip(item.isHFlip(), item.isVFlip());
        passes.add(flipFilter);
    }

    /**
     * Clears the pass list first, so it holds no references to the released filters.
     */
    public void release() {
        passes.clear();
        GlUtils.releaseObject(itemEffectFilter);
        GlUtils.releaseObject(baseFilter);
        GlUtils.releaseObject(blurFilter);
        GlUtils.releaseObject(overlayFilter);
        GlUtils.releaseObject(flipFilter);
    }

    /**
     * Primary items skip the cache and the tone step and return runPasses directly. Other items,
     * when the engine is disabled, return the cached frame if it is up to date and valid; a stale
     * frame is recycled before rebuilding.
     */
    public TextureFrameBuffer render(TextureHolder texture, GridImageItem gridImageItem, ImageEngineHolder imageEngineHolder) {
        int textureId = texture.getTextureId();
        width = texture.getWidth();
        height = texture.getHeight();
        if (gridImageItem.isPrimary()) {
            passes.clear();
            applyTransform(gridImageItem,true, true);
            applyBlur(gridImageItem);
            return runPasses(texture.getTextureId(), passes);
        }
        TextureFrameBuffer src1;
        if (!imageEngineHolder.isEnabled()) {
            FrameBuffer frameBuffer = gridImageItem.getFrameBuffer();
            boolean upToDate = frameBuffer.isUpToDate(gridImageItem);
            src1 = frameBuffer.getFrame();
            if (upToDate && src1 != null && src1.isValid()) {
                return src1;
            }
            GlUtils.recycleFrame(src1);
        }

        passes.clear();
        applyItems(gridImageItem);
        src1 = runPasses(textureId, passes);
        TextureFrameBuffer src2 = applyTextTexture(src1, gridImageItem, imageEngineHolder);
        // The new result is cached only when the engine is disabled, matching the lookup above.
        if (!imageEngineHolder.isEnabled()) {
            gridImageItem.getFrameBuffer().setFrame(src2, gridImageItem);
        }
        return src2;
    }

    public void applyEffect(GridImageItem gridImageItem) {
        // Added when the border style has a filter or the shadow style has a class name. It is
        // sized from the final working size after any crop.
        if (!gridImageItem.getBorderStyle().isNoFilter() || !TextUtils.isEmpty(gridImageItem.getShadowStyle().getClassName()) ) {
            initEffectFilter();
            itemEffectFilter.updateProperties(gridImageItem.getBorderStyle(),gridImageItem.getShadowStyle());
            itemEffectFilter.onOutputSizeChanged(width, height);
            passes.add(itemEffectFilter);
        }
    }
}
