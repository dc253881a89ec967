/*
 * Builds and runs an ordered list of GL filters that turns a clip's input texture into a processed
 * framebuffer. The list holds a crop renderer first, then scaling passes, then an EffectRenderer
 * for color mixing, and at most one overlay renderer for text or stickers. outputWidth and
 * outputHeight track the size after the last stage added, so the add* calls must run in this
 * order. init builds the list; update and setFilterEntity rebuild it whenever the crop size no
 * longer matches the first filter's output, keeping the existing overlay. render feeds each
 * filter's texture to the next through pooled framebuffers.
 */
package render;

import android.content.Context;

import app.filter.ExternalTextureRenderer;
import app.filter.GLFilter;
import app.filter.Texture2dRenderer;
import app.image.FrameBuffer;
import app.image.LruTextureCache;
import app.image.TextureCache;
import geometry.IntSize;
import jp.co.cyberagent.android.gpuimage.entity.CropRect;
import app.crop2.EffectProperty;
import jp.co.cyberagent.android.gpuimage.entity.ImageAdjustment;
import strings.StringDecoder;

import com.jalralin.instashot.videoengine.ColorMixInfo;

import java.util.ArrayList;
import java.util.List;

public class FilterChain {

    private static final String TAG = StringDecoder.decode("", "");
    private int width;
    private int height;
    private int outputWidth;
    private int outputHeight;
    /**
     * Target of applyClip; it is replaced on every rebuild.
     */
    private EffectRenderer videoFilter;
    private int rotation;
    private CropRect filterEntity;
    private final List<GLFilter> filters = new ArrayList<>();
    /**
     * One overlay serves both text and sticker data. It is not released during rebuilds; it is
     * re-added last instead.
     */
    private OverlayRenderer overlayItem;
    private boolean useSecondaryLayer;
    private Context context;

    public FilterChain(Context context) {
        this.context = context;
    }

    private void addVideoFilter() {
        // Created at the size left by the earlier stages, so it must be added after the crop and
        // scaling passes.
        videoFilter = new EffectRenderer(context);
        videoFilter.init();
        videoFilter.onOutputSizeChanged(outputWidth, outputHeight);
        filters.add(videoFilter);
    }

    /**
     * add filter for each scale
     */
    private void addFrameFilters() {
        // Loops while the current width differs from fitSize's result. Each pass adds a
        // Texture2dRenderer sized to the target and moves outputWidth and outputHeight to it. If
        // fitSize already returns the same width, no pass is added.
        IntSize currentSize = new IntSize(outputWidth, outputHeight);
        IntSize targetSize = SizeUtils.fitSize(outputWidth, outputHeight);
        while (currentSize.getWidth() != targetSize.getWidth()) {
            Texture2dRenderer filter = new Texture2dRenderer(context);
            filter.init();
            outputWidth = targetSize.getWidth();
            outputHeight = targetSize.getHeight();
            filter.onOutputSizeChanged(outputWidth, outputHeight);
            filters.add(filter);
            targetSize = SizeUtils.fitSize(currentSize.getWidth(), currentSize.getHeight());
            currentSize = new IntSize(outputWidth, outputHeight);
        }
    }

    private void addTextOverlay(EffectProperty textConfig) {
        if (overlayItem == null && textConfig != null && !textConfig.isEmpty()) {
            overlayItem = new OverlayRenderer(context);
            // Sized before init, unlike the other stages, and appended at the current end of the
            // list.
            overlayItem.setPipInfo(textConfig);
            overlayItem.onOutputSizeChanged(outputWidth, outputHeight);
            overlayItem.init();
            filters.add(overlayItem);
        }
    }

    private void addStickerOverlay(ImageAdjustment imageAdjustment) {
        if (overlayItem == null && imageAdjustment != null && !imageAdjustment.isBlank()) {
            overlayItem = new OverlayRenderer(context);
            overlayItem.setItemInfo(imageAdjustment);
            overlayItem.onOutputSizeChanged(outputWidth, outputHeight);
            overlayItem.init();
            filters.add(overlayItem);
        }
    }

    private void addBackgroundFilter(boolean useSecondaryLayer) {
        // The crop size becomes the new output size for every later stage. useSecondaryLayer
        // selects ExternalTextureRenderer; otherwise Texture2dRenderer is used.
        IntSize cropSize = SizeUtils.computeCropSize(this.outputWidth, outputHeight, filterEntity);
        GLFilter glFilter;
        if (useSecondaryLayer) {
            glFilter = new ExternalTextureRenderer(this.context);
        } else {
            glFilter = new Texture2dRenderer(this.context);
        }
        outputWidth = cropSize.getWidth();
        outputHeight = cropSize.getHeight();
        glFilter.setCropRegion(filterEntity);
        glFilter.init();
        glFilter.onOutputSizeChanged(outputWidth, outputHeight);
        filters.add(glFilter);
    }

    /**
     * Only the first filter gets the mvp and texture matrices. A filter whose draw fails has its
     * buffer released, and the same input passes to the next filter. On success, the previous
     * buffer is released and this one's texture becomes the next input. The result is the last
     * successful buffer, or null if none succeeded or the list is empty, and the caller must
     * release it.
     */
    public FrameBuffer render(int inputTexture, float[] mvp, float[] transform) {
        FrameBuffer prevFb = null;
        int i = 0;
        TextureCache textureCache = LruTextureCache.getInstance(this.context);
        for (GLFilter filter : filters) {
            if (i++ == 0) {
                filter.setMvpMatrix(mvp);
                filter.setTextureMatrix(transform);
            }
            final FrameBuffer currentFb = textureCache.get2(filter.getOutputWidth(), filter.getOutputHeight());
            final boolean succeeded = filter.draw(inputTexture, currentFb.getFramebufferId());
            if (!succeeded) {
                currentFb.release();
                continue;
            }
            if (prevFb != null) {
                prevFb.release();
            }
            inputTexture = currentFb.getTextureId();
            prevFb = currentFb;
        }
        return prevFb;
    }

    public void release() {
        for (GLFilter filter : filters) {
            filter.release();
        }
        filters.clear();
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    /**
     * Seeds both the input and output size with width and height, then adds the stages. The
     * closing setFilterEntity compares against the rotation-swapped size. For example, with
     * rotation 90 and a 1920x1080 input, the stages built on 1920x1080 usually mismatch and are
     * rebuilt with swapped dimensions.
     */
    public void init(int width, int height, int rotation, CropRect filterEntity, ImageAdjustment maskEntity, boolean useSecondaryLayer) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.outputWidth = width;
        this.outputHeight = height;
        this.filterEntity = filterEntity;
        this.useSecondaryLayer = useSecondaryLayer;
        addBackgroundFilter(useSecondaryLayer);
        addFrameFilters();
        addVideoFilter();
        addStickerOverlay(maskEntity);
        setFilterEntity(filterEntity);
    }

    /**
     * @param rotatedWidth  width of input texture without rotation check
     * @param rotatedHeight height of input texture without rotation check
     * @param rotation      rotation of input texture
     * @param cropEntity    crop parameters of the input texture
     */
    public void update(int rotatedWidth, int rotatedHeight, int rotation, CropRect cropEntity) {
        width = rotatedWidth;
        height = rotatedHeight;
        this.rotation = rotation;
        filterEntity = cropEntity;
        // Stages are rebuilt only when the crop size changes, but the first filter's crop region
        // is refreshed on every call.
        if (needsRebuild()) {
            rebuildFilters();
        }
        updateFirstFilter();
    }

    public void applyClip(ColorMixInfo mixInfo) {
        if (videoFilter != null) {
            videoFilter.setEffectItem(mixInfo);
        }
    }

    public void setFilterEntity(CropRect filterEntity1) {
        this.filterEntity = filterEntity1;
        if (needsRebuild()) {
            computeSize();
            rebuildFilters();
        }
        updateFirstFilter();
    }

    private void updateFirstFilter() {
        // Only the first stage receives the crop region; later stages work on its already-cropped
        // output.
        if (!filters.isEmpty()) {
            ((GLFilter) filters.get(0)).setCropRegion(filterEntity);
        }
    }

    public void updateTextOverlay(EffectProperty textConfig) {
        // Creates the overlay only when none exists and the config is non-empty. Otherwise it
        // updates whichever overlay exists, including one that was created for sticker data.
        if (overlayItem == null && textConfig != null && !textConfig.isEmpty()) {
            addTextOverlay(textConfig);
        }
        if (textConfig != null && overlayItem != null) {
            overlayItem.setPipInfo(textConfig);
        }
    }

    public void updateStickerOverlay(ImageAdjustment imageAdjustment) {
        // Mirrors updateTextOverlay: one shared overlay receives the sticker data whenever it
        // exists.
        if (overlayItem == null && imageAdjustment != null && !imageAdjustment.isBlank()) {
            addStickerOverlay(imageAdjustment);
        }
        if (imageAdjustment != null && overlayItem != null) {
            overlayItem.setItemInfo(imageAdjustment);
        }
    }

    /**
     * Resizes every stage to the same size without rebuilding, so scaling and crop stages stop
     * changing the size until the next rebuild.
     */
    public void setOutputSize(int outputWidth, int outputHeight) {
        width = outputWidth;
        height = outputHeight;
        this.outputWidth = outputWidth;
        this.outputHeight = outputHeight;
        for (GLFilter filter : filters) {
            filter.onOutputSizeChanged(outputWidth, outputHeight);
        }
    }

    public void setTime(long timeUs) {
        if (overlayItem != null) {
            overlayItem.setTimestamp(timeUs);
        }
    }

    private boolean needsRebuild() {
        // Returns false on an empty list, so update and setFilterEntity do nothing before init.
        if (filters.isEmpty()) {
            return false;
        }
        int tmpWidth = this.width;
        int tmpHeight = height;
        // Rotations of 90 or 270 swap the dimensions. For example, rotation 90 with 1920x1080
        // computes the crop on 1080x1920.
        if (rotation % 180 != 0) {
            tmpWidth = this.height;
            tmpHeight = width;
        }
        IntSize cropSize = SizeUtils.computeCropSize(tmpWidth, tmpHeight, filterEntity);
        return cropSize.getWidth() != filters.get(0).getOutputWidth()
                || cropSize.getHeight() != filters.get(0).getOutputHeight();
    }

    private void computeSize() {
        if (rotation % 180 != 0) {
            outputWidth = height;
            outputHeight = width;
        } else {
            outputWidth = width;
            outputHeight = height;
        }
    }

    private void rebuildFilters() {
        for (GLFilter filter : filters) {
            // The overlay is not released, so its state survives the rebuild; it is resized and
            // re-added last.
            if (filter != overlayItem) {
                filter.release();
            }
        }
        filters.clear();
        computeSize();
        addBackgroundFilter(useSecondaryLayer);
        addFrameFilters();
        addVideoFilter();
        if (overlayItem != null) {
            overlayItem.onOutputSizeChanged(outputWidth, outputHeight);
            filters.add(overlayItem);
        }
    }
}
