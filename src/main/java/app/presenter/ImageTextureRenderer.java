/*
 * Renders the grid container from GraphicItemStore on each draw call. The selected image or the
 * whole container is drawn through offscreen frames into outputFrame, which is then drawn to the
 * screen with a viewport derived from the offsets. initGpuFilters must run before draw reaches a
 * drawing branch, since outputFilter is used without a null check. A bitmap capture is requested
 * by storing a one-shot callback that the next offscreen pass consumes, and queued tasks are
 * drained after each frame.
 */
package app.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.os.Handler;

import alrevia.ItemBitmapLoader;
import androidx.core.util.Consumer;
import app.fx.FrameBufferRenderer;
import app.gl.FrameBufferCache;
import app.gl.GlBuffers;
import app.gl.GlUtils;
import app.gl.TextureFrameBuffer;
import app.util.ImageUtils;
import app.util.Logger;
import app.util.MatrixUtil;

import com.jalralin.graphicproc.graphicsitems.GraphicItemStore;
import com.jalralin.graphicproc.graphicsitems.GridContainerItem;
import com.jalralin.graphicproc.graphicsitems.GridImageItem;
import com.jalralin.graphicproc.graphicsitems.ReleaseCallback;
import com.jalralin.instashot.FeatureConfig;
import com.jalralin.instashot.common.MediaListenerManager;
import com.jalralin.mvp.presenter.HandlerBitmapConsumer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;
import jp.co.cyberagent.android.gpuimage.CheckerboardCompositeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.BlendFilter;

/**
 * Renders the grid container held by GraphicItemStore into offscreen frames, then presents the
 * result on the default framebuffer. Every GLES20 call here needs a current GL context on the
 * calling thread.
 */
public class ImageTextureRenderer {
    private final String TAG = "ImageTextureRender";

    /**
     * Reassigned from the store at the start of every draw.
     */
    private GridContainerItem displayList;
    /**
     * Created lazily by ensureFrameBuffer and set to null on release.
     */
    private FrameBufferRenderer frameBuffer;

    // gpu renderers
    private BlendFilter gpuRenderer;
    private GPUImageFilter textFilter;

    private Context context;
    /**
     * Set under the instance lock and taken and cleared under the same lock in captureFrame, so
     * each request is delivered at most once.
     */
    private HandlerBitmapConsumer bitmapCallback;

    private final GraphicItemStore itemManager;
    private boolean featureEnabled;

    /**
     * Item names seen on the previous draw; refreshFontNames compares against them to evict bitmap
     * cache entries.
     */
    private List<String> fontNames;
    /**
     * Drained after every frame while its own lock is held.
     */
    private final LinkedList<Runnable> pendingTasks;

    private boolean released;
    /**
     * True only when the latest item names match the previous ones in count and none were removed;
     * isReadyToDraw reads it.
     */
    private boolean dirty;
    private boolean visible = true;
    private float scale = 1;
    private float leftOffset;
    private float topOffset;
    private float bottomOffset;
    private ReleaseCallback renderListener;
    private int viewWidth;
    private int viewHeight;
    /**
     * Serves both the offscreen filter pass (identity matrix) and the final screen pass (viewport
     * matrix), so each use sets its own size and matrix first.
     */
    private CheckerboardCompositeFilter outputFilter;
    /**
     * Persistent result frame, sized by row count and column count; reallocated when either
     * changes.
     */
    TextureFrameBuffer outputFrame;

    public ImageTextureRenderer(Context context) {
        this.context = context.getApplicationContext();
        fontNames = new ArrayList<>();
        pendingTasks = new LinkedList<>();
        itemManager = GraphicItemStore.getInstance(context);
        featureEnabled = FeatureConfig.isFeatureEnabled(context);
    }

    /**
     * GL viewport origins are at the bottom-left, so the y origin is measured up from the bottom.
     * With topOffset below one, the matrix stays identity and y = viewHeight - bottomOffset -
     * height - leftOffset; for example 1000, 100, 600 and 0 give 300. Otherwise the quad is scaled
     * by scale and y = topOffset + viewHeight - height - bottomOffset.
     */
    private void setViewport(int width, int height) {
        float[] identity = new float[16];
        MatrixUtil.setIdentity(identity);
        float start = viewHeight - bottomOffset - height - leftOffset;
        int noFrame = (int) (start);
        if (topOffset < 1) {
            outputFilter.setMvpMatrix(identity);
            GLES20.glViewport(0, noFrame, width, height);
        } else {
            MatrixUtil.scale(identity, scale, scale, 1.0f);
            outputFilter.setMvpMatrix(identity);
            int showFrame = (int) (topOffset + (viewHeight - height) - bottomOffset);
            GLES20.glViewport(0, showFrame, width, height);
        }
    }

    private void updateOutputFrame() {
        if (outputFrame == null
                || !outputFrame.isValid()
                || outputFrame.getWidth() != displayList.getRowCount()
                || outputFrame.getHeight() != displayList.getColumnCount()) {
            // A missing, invalid or resized frame is returned through GlUtils.recycleFrame and
            // replaced from the cache. A new frame also makes the renderer visible again.
            if (outputFrame != null) {
                GlUtils.recycleFrame(outputFrame);
            }
            outputFrame = FrameBufferCache.getInstance(context).get2(displayList.getRowCount(), displayList.getColumnCount());
            setVisible(true);
        }
    }

    private void drawFrame(TextureFrameBuffer frameBuffer) {
        int resultTexture = frameBuffer.getTextureId();
        int currentWidth = frameBuffer.getWidth();
        int currentHeight = frameBuffer.getHeight();

        // Framebuffer 0 is the screen. It is cleared to dark gray first, so areas outside the
        // viewport show that color.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glClearColor(0.14f, 0.14f, 0.14f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        setViewport(currentWidth, currentHeight);
        outputFilter.onOutputSizeChanged(currentWidth, currentHeight);
        outputFilter.onDraw(resultTexture, GlBuffers.vertexBuffer, GlBuffers.textureBuffer);
    }

    private void drawDisplayList() {
        // When drawing is skipped, outputFrame keeps its previous content, and draw still presents
        // it.
        if (!isReadyToDraw()) {
            return;
        }
        // Intermediate frame taken from the cache at layout size; it is recycled once the filter
        // pass has rendered it into a new frame.
        TextureFrameBuffer greenFrame = FrameBufferCache.getInstance(context).get2(displayList.getLayoutWidth(), displayList.getLayoutHeight());
        frameBuffer.setOutputSize(displayList.getLayoutWidth(), displayList.getLayoutHeight());
        frameBuffer.drawContainer(displayList, greenFrame);
        prepareItemFrame(greenFrame);
        frameBuffer.drawItems(displayList, greenFrame);
        outputFilter.onOutputSizeChanged(greenFrame.getWidth(), greenFrame.getHeight());
        outputFilter.setMvpMatrix(MatrixUtil.identityMatrix);
        TextureFrameBuffer newFrame = gpuRenderer.renderToTexture(outputFilter,
                greenFrame.getTextureId(), 0,
                GlBuffers.vertexBuffer, GlBuffers.textureBuffer);
        greenFrame.recycle();
        // captureFrame reads pixels at this point: after the filter pass and before the result is
        // composed into outputFrame.
        captureFrame(displayList.getLayoutWidth(), displayList.getLayoutHeight());
        frameBuffer.drawContainerResult(displayList, newFrame, outputFrame);
    }

    private void drawSelectedItem() {
        GridImageItem selected = displayList.findSelectedItem();
        // With nothing selected, queued tasks run and outputFrame is left unchanged.
        if (selected == null) {
            runPendingTasks();
            return;
        }
        // The offscreen size follows the render rect for the item's aspect ratio, not the
        // container layout.
        Rect rect = MediaListenerManager.getInstance(context).getRenderRect(selected.getAspectRatio());
        TextureFrameBuffer self = FrameBufferCache.getInstance(context).get2(rect.width(), rect.height());
        frameBuffer.setOutputSize(rect.width(), rect.height());
        frameBuffer.drawImageItem(selected, self);
        outputFilter.onOutputSizeChanged(self.getWidth(), self.getHeight());
        outputFilter.setMvpMatrix(MatrixUtil.identityMatrix);
        TextureFrameBuffer newFrame = gpuRenderer.renderToTexture(outputFilter,
                self.getTextureId(), 0,
                GlBuffers.vertexBuffer, GlBuffers.textureBuffer);
        self.recycle();
        captureFrame(displayList.getLayoutWidth(), displayList.getLayoutHeight());
        frameBuffer.drawImageItemResult(selected, newFrame, outputFrame);
    }

    private void prepareItemFrame(TextureFrameBuffer frame) {
        // Only consults the store: when it holds no text items, any selection is cleared.
        if (itemManager.getTextItemCount() <= 0) {
            itemManager.clearSelection();
        }
    }

    /**
     * If Bitmap creation or the pixel copy throws before the callback is taken, the request stays
     * set and the next offscreen pass tries again.
     */
    private void captureFrame(int width, int height) {
        if (bitmapCallback == null) {
            return;
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Pixels are copied from the origin of the bound framebuffer, then passed through
            // rotateAndFlip with a zero angle before delivery.
            GPUImageNativeLibrary.copyToBitmap(0, 0, bitmap);
            Bitmap newBitmap = ImageUtils.rotateAndFlip(bitmap, 0.0f, 1);
            HandlerBitmapConsumer callback;
            // Taking and clearing the callback under the same lock as captureBitmapOn means each
            // request is handed out once.
            synchronized (this) {
                callback = bitmapCallback;
                bitmapCallback = null;
            }
            if (callback != null) {
                callback.accept(newBitmap);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    private void ensureFrameBuffer() {
        if (frameBuffer == null) {
            frameBuffer = new FrameBufferRenderer(context);
            frameBuffer.setClearBeforeDraw(false);
        }
    }

    /**
     * When names are unchanged (dirty), drawing needs topOffset to be exactly zero and the
     * renderer to be visible. After any name change it always proceeds.
     */
    private boolean isReadyToDraw() {
        if (dirty) {
            return topOffset == 0 && visible;
        }
        return true;
    }

    /**
     * Example: previous [a, b] and now [a, c] have the same size, but b is gone, so b's cache
     * entry is evicted and dirty is false. Previous [a] and now [a, b] differ in size, so dirty is
     * false and nothing is evicted.
     */
    private void refreshFontNames() {
        if (displayList == null) {
            return;
        }
        dirty = true;
        List<String> current = new ArrayList<>(displayList.getItemNames());
        if (current.size() != fontNames.size()) {
            dirty = false;
        }
        for (String name : fontNames) {
            if (!current.contains(name)) {
                dirty = false;
                ItemBitmapLoader.getInstance(context).removeCacheItem(name);
            }
        }
        fontNames = current;
    }

    private void runPendingTasks() {
        // Tasks run while the lock is held, so other threads synchronizing on the list wait until
        // the queue is empty.
        synchronized (pendingTasks) {
            while (!pendingTasks.isEmpty()) {
                Runnable runnable = pendingTasks.removeFirst();
                runnable.run();
            }
        }
    }

    public void release() {
        // Guarded by released, so a second call does nothing. The frame and bitmap caches obtained
        // through getInstance for the application context are cleared as well.
        if (!released) {
            released = true;
            if (frameBuffer != null) {
                frameBuffer.release();
                frameBuffer = null;
            }
            if (outputFrame != null) {
                outputFrame.release();
            }
            if (displayList != null) {
                displayList.refreshLayout();
            }
            if (outputFilter != null) {
                outputFilter.destroy();
            }
            if (textFilter != null) {
                textFilter.destroy();
            }
            FrameBufferCache.getInstance(context).clear();
            ItemBitmapLoader.getInstance(context).clearCache();
        }
    }

    /**
     * Must run on the thread that holds the GL context. Both branches refresh the name list, so an
     * empty container evicts every previously cached name.
     */
    public void draw() {
        displayList = itemManager.getGridItem();
        if (released
                || displayList == null
                || displayList.isEmpty()) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glClearColor(0.14f, 0.14f, 0.14f, 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            refreshFontNames();
        } else {
            refreshFontNames();
            // Profile or reset failures are logged, and drawing continues with the container as it
            // is.
            try {
                displayList.applyProfile(renderListener);
                displayList.resetItems();
            } catch (Exception ex) {
                Logger.errorWithThrowable(TAG, "updateDisplayListIfDirty exception", ex);
                ex.printStackTrace();
            }
            ensureFrameBuffer();
            updateOutputFrame();
            // An initialized container draws only its selected item; otherwise the whole layout is
            // rebuilt.
            if (displayList.isInitialized()) {
                drawSelectedItem();
            } else {
                drawDisplayList();
            }
            // outputFrame is presented even when the offscreen pass was skipped.
            drawFrame(outputFrame);
        }
        runPendingTasks();
    }

    public void setSize(int width, int height) {
        // Non-positive sizes and calls after release are ignored, so setViewport keeps the last
        // valid size.
        if (width <= 0 || height <= 0) {
            return;
        }
        if (released) {
            return;
        }
        viewWidth = width;
        viewHeight = height;
    }

    /**
     * Each filter is created only once; run this on the GL thread before the first draw.
     */
    public void initGpuFilters() {
        if (gpuRenderer == null) {
            gpuRenderer = new BlendFilter(context);
        }
        if (textFilter == null) {
            textFilter = new GPUImageFilter(context);
            textFilter.init();
        }
        if (outputFilter == null) {
            outputFilter = new CheckerboardCompositeFilter(context);
            outputFilter.init();
        }
    }

    public void captureBitmap(final Consumer<Bitmap> callback) {
        captureBitmapOn(callback, null);
    }

    /**
     * Replaces any pending request that has not yet been delivered.
     */
    public void captureBitmapOn(final Consumer<Bitmap> callback,
                                Handler handler) {
        synchronized (this) {
            bitmapCallback = new HandlerBitmapConsumer(callback, null, handler);
        }
    }

    public void setVisible(boolean flag) {
        visible = flag;
    }

    /**
     * Passed to the container's applyProfile on every draw.
     */
    public void setRenderListener(ReleaseCallback listener) {
        this.renderListener = listener;
    }

}
