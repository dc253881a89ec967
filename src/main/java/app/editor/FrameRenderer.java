/*
 * Renders the main item of ItemManager with OpenGL ES 2.0 on each draw call. The item is drawn
 * into a temporary cached texture, passed through FilterFrameRenderer into a new texture, then
 * composed into a persistent frameBuffer sized to the item. frameBuffer is finally drawn to the
 * screen through CheckerboardCompositeFilter, with a viewport placed from the offsets and zoom.
 * Items in edit state take a sticker path, others a layered path. A one-shot callback can receive
 * a bitmap of the frame, and queued tasks run at the end of every draw. GLES20 calls need the GL
 * context current on the calling thread, and draw uses the renderers made in initRenderers.
 */
package app.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.os.Handler;

import androidx.core.util.Consumer;

import alrevia.ItemBitmapLoader;
import app.image.FrameBuffer;
import app.image.GlUtils;
import app.image.LruTextureCache;
import app.image.QuadBuffers;
import app.render2.ItemRenderer;
import app.util.AppLog;
import app.util.BitmapUtils;
import app.util.MatrixUtils;

import com.jalralin.graphicproc.graphicsitems.ActionRunner;
import com.jalralin.graphicproc.graphicsitems.ItemGroup;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.graphicproc.graphicsitems.ShapeGraphicItem;
import com.jalralin.instashot.FeatureToggle;
import com.jalralin.instashot.common.MediaListenerManager;
import com.jalralin.mvp.presenter.HandlerBitmapConsumer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;
import jp.co.cyberagent.android.gpuimage.CheckerboardCompositeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.FilterFrameRenderer;
import strings.StringDecoder;

public class FrameRenderer {

    private ItemRenderer colorFilter;
    private GPUImageFilter blendRenderer;
    FrameBuffer frameBuffer;

    private int viewportWidth;
    private int viewportHeight;
    private boolean released;
    private boolean ready;
    private float zoom;
    /**
     * Starts true so the first frame counts as changed; ensureFrameBuffer sets it again after
     * reallocating.
     */
    private boolean dirty = true;
    private float offsetTop, offsetBottom;

    private float scale = 1.0f;
    /**
     * Set by syncItems: true when the item's names match the previous frame, false when the set
     * changed.
     */
    private boolean needsRedraw;

    private FilterFrameRenderer graphicRenderer;
    private CheckerboardCompositeFilter outputRenderer;

    private Context context;

    private HandlerBitmapConsumer captureCallback;
    private ItemGroup currentItem;
    /**
     * Names from the previous frame; syncItems compares against them to find removed items whose
     * cached bitmaps are evicted.
     */
    private List<String> itemNames;
    private ActionRunner filterListener;
    private final LinkedList<Runnable> pendingTasks;

    private final String tag = StringDecoder.decode("", "");
    private final ItemManager itemManager;

    public FrameRenderer(Context context) {
        // Keeps the application context, so the renderer holds no reference to a shorter-lived
        // context.
        this.context = context.getApplicationContext();

        itemNames = new ArrayList<>();
        pendingTasks = new LinkedList<>();

        itemManager = ItemManager.getInstance(context);

        ready = FeatureToggle.isEnabled();
    }

    /**
     * GL viewport y counts from the bottom, so bottom = viewportHeight - offsetTop - height -
     * offsetBottom; for example 1000 - 100 - 600 - 50 = 250. Below zoom 1 the identity matrix is
     * used. Otherwise the matrix is scaled by scale in x and y, and the y origin becomes zoom +
     * (viewportHeight - height) - offsetTop.
     */
    private void applyViewport(int width, int height) {
        float[] mvpMatrix = new float[16];
        MatrixUtils.setIdentity(mvpMatrix);

        int bottom = (int) ((viewportHeight - offsetTop - height) - offsetBottom);

        if (zoom < 1.0f) {
            outputRenderer.setMvpMatrix(mvpMatrix);

            GLES20.glViewport(0, bottom, width, height);
        } else {
            float scale = this.scale;
            MatrixUtils.scale(mvpMatrix, scale, scale, 1.0f);
            outputRenderer.setMvpMatrix(mvpMatrix);

            GLES20.glViewport(0, (int) (zoom + (viewportHeight - height) - offsetTop), width, height);
        }
    }

    /**
     * Reallocates frameBuffer when it is missing, invalid, or not sized getMaxSize by getMinSize
     * of the item. The old buffer is released first, and dirty is set so the new buffer gets
     * drawn.
     */
    private void ensureFrameBuffer() {
        if (frameBuffer == null || !frameBuffer.isValid()
                || frameBuffer.getWidth() != currentItem.getMaxSize()
                || frameBuffer.getHeight() != currentItem.getMinSize()) {

            if (frameBuffer != null) {
                GlUtils.release(frameBuffer);
            }

            frameBuffer = LruTextureCache.getInstance(context).get2(
                    currentItem.getMaxSize(),
                    currentItem.getMinSize());

            setDirty(true);
        }
    }

    /**
     * Binds the default framebuffer, the screen, clears it to dark gray, places the viewport and
     * draws buffer's texture as a full quad.
     */
    private void drawFrame(FrameBuffer buffer) {
        int textureId = buffer.getTextureId();
        int width = buffer.getWidth();
        int height = buffer.getHeight();

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glClearColor(0.14f, 0.14f, 0.14f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        applyViewport(width, height);

        outputRenderer.onOutputSizeChanged(width, height);
        outputRenderer.onDraw(textureId, QuadBuffers.vertexBuffer, QuadBuffers.textureBuffer);
    }

    private void drawVideoItem() {
        // Skips the whole pass unless canRender allows it; frameBuffer then keeps its previous
        // content.
        if (!canRender()) return;

        FrameBuffer buffer = LruTextureCache.getInstance(context).get2(
                currentItem.getLayoutWidth(),
                currentItem.getLayoutHeight());

        colorFilter.setSize(currentItem.getLayoutWidth(), currentItem.getLayoutHeight());
        // The first pass draws with layers, the second draws plain into the same buffer.
        colorFilter.drawWithLayer(currentItem, buffer);

        applyFilterOutput(buffer);

        colorFilter.drawPlain(currentItem, buffer);

        outputRenderer.onOutputSizeChanged(buffer.getWidth(), buffer.getHeight());
        // Reset to identity because applyViewport may have left a scaled matrix from the previous
        // screen draw.
        outputRenderer.setMvpMatrix(MatrixUtils.identityMatrix);

        FrameBuffer rendered = graphicRenderer.renderToTexture(
                outputRenderer,
                buffer.getTextureId(), 0,
                QuadBuffers.vertexBuffer, QuadBuffers.textureBuffer);

        // The source texture is no longer needed once rendered holds the filtered result.
        buffer.release();

        captureFrame(currentItem.getLayoutWidth(), currentItem.getLayoutHeight());
        colorFilter.drawItemAuto(currentItem, rendered, frameBuffer);
    }

    private void drawTextItem() {
        // With no interactive item, nothing is drawn into frameBuffer and queued tasks run at
        // once; draw still shows frameBuffer afterwards.
        ShapeGraphicItem interactiveItem = currentItem.findInteractiveItem();
        if (interactiveItem == null) {
            runPendingTasks();
            return;
        }

        // The sticker texture size comes from a rect matching the item's aspect ratio, not from
        // the layout size.
        Rect rect = MediaListenerManager.getInstance(context).getRenderRect(interactiveItem.getAspectRatio());
        FrameBuffer buffer = LruTextureCache.getInstance(context).get2(rect.width(), rect.height());

        colorFilter.setSize(rect.width(), rect.height());
        colorFilter.drawSticker(interactiveItem, buffer);

        outputRenderer.onOutputSizeChanged(buffer.getWidth(), buffer.getHeight());

        FrameBuffer rendered = graphicRenderer.renderToTexture(
                outputRenderer,
                buffer.getTextureId(), 0,
                QuadBuffers.vertexBuffer, QuadBuffers.textureBuffer);

        buffer.release();

        captureFrame(currentItem.getLayoutWidth(), currentItem.getLayoutHeight());
        colorFilter.drawItemWithGlow(interactiveItem, rendered, frameBuffer);
    }

    private void applyFilterOutput(FrameBuffer buffer) {
        if (itemManager.getPrimaryItemCount() <= 0) {
            itemManager.getSecondaryItemCount();
        }
    }

    /**
     * Copies pixels into an ARGB_8888 bitmap of the given size, transforms it with applyTransform
     * and passes it to the callback. The callback is then cleared, so only one frame is delivered.
     * Any Throwable, including a failed allocation, is printed and leaves the callback set for the
     * next frame.
     */
    private void captureFrame(int width, int height) {
        if (captureCallback == null) {
            return;
        }

        try {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            GPUImageNativeLibrary.copyToBitmap(0, 0, bitmap);

            Bitmap rotated = BitmapUtils.applyTransform(bitmap, 0.0f, 1);

            HandlerBitmapConsumer consumer = captureCallback;
            if (consumer != null) {
                consumer.accept(rotated);
                captureCallback = null;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Created on the first drawn frame, with mirroring off.
     */
    private void initColorFilter() {
        if (colorFilter == null) {
            colorFilter = new ItemRenderer(context);
            colorFilter.setMirror(false);
        }
    }

    /**
     * && binds tighter than ||, so this is true when the item set changed this frame, or when it
     * is unchanged but zoom is 0 and dirty is set.
     */
    private boolean canRender() {
        return !needsRedraw || zoom == 0.0f && dirty;
    }

    /**
     * needsRedraw stays true only if the count matches and no old name is missing; each missing
     * name also has its cached bitmap evicted. Example: [a,b] then [a,c] has the same count, but b
     * is missing, so needsRedraw becomes false and b is evicted. With no item, nothing changes.
     */
    private void syncItems() {
        if (currentItem == null) {
            return;
        }

        needsRedraw = true;

        List<String> newItemNames = new ArrayList<>(currentItem.getItemNames());

        if (newItemNames.size() != itemNames.size()) {
            needsRedraw = false;
        }

        for (String name : itemNames) {
            if (!newItemNames.contains(name)) {
                needsRedraw = false;
                ItemBitmapLoader.getInstance(context).removeCacheItem(name);
            }
        }

        itemNames = newItemNames;
    }

    private void runPendingTasks() {
        // Drains in FIFO order while holding the lock, so a task that queues another from this
        // thread is run in the same loop.
        synchronized (pendingTasks) {
            while (!pendingTasks.isEmpty()) {
                pendingTasks.removeFirst().run();
            }
        }
    }

    /**
     * Acts once. Afterwards draw only clears the screen, syncs names and runs tasks, and
     * setViewportSize returns early. GL objects are freed before both shared caches are emptied.
     */
    public void release() {
        if (!released) {
            released = true;

            if (colorFilter != null) {
                colorFilter.release();
                colorFilter = null;
            }

            if (frameBuffer != null) {
                frameBuffer.destroy();
            }

            if (currentItem != null) {
                currentItem.refreshLayout();
            }

            if (outputRenderer != null) {
                outputRenderer.destroy();
            }

            LruTextureCache.getInstance(context).clear();
            ItemBitmapLoader.getInstance(context).clearCache();
        }
    }

    public void draw() {
        // Fetched every frame, so a change of main item is picked up without a setter.
        currentItem = itemManager.getMainItem();

        // Nothing to draw: clear to the same gray as drawFrame, but still sync names so removed
        // items have their bitmaps evicted.
        if (released || currentItem == null || currentItem.isEmpty()) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glClearColor(0.14f, 0.14f, 0.14f, 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

            syncItems();
        } else {
            syncItems();

            try {
                // Failures while applying the listener or refreshing items are logged, and the
                // frame continues.
                currentItem.applyToItems(filterListener);
                currentItem.refreshItems();
            } catch (Exception e) {
                AppLog.errorWithStack(tag, StringDecoder.decode("", ""), e);
                e.printStackTrace();
            }

            initColorFilter();
            ensureFrameBuffer();

            if (currentItem.isEditStateSet()) {
                drawTextItem();
            } else {
                drawVideoItem();
            }

            drawFrame(frameBuffer);
        }

        // Runs after every frame, drawn or not.
        runPendingTasks();
    }

    public void setViewportSize(int width, int height) {
        // Non-positive sizes are ignored, keeping the last valid viewport.
        if (width <= 0 || height <= 0 || released) {
            return;
        }

        viewportWidth = width;
        viewportHeight = height;
    }

    /**
     * Each renderer is created once; the two GPUImage filters are initialised here, which needs
     * the GL context.
     */
    public void initRenderers() {
        if (graphicRenderer == null) {
            graphicRenderer = new FilterFrameRenderer(context);
        }

        if (blendRenderer == null) {
            blendRenderer = new GPUImageFilter(context);
            blendRenderer.init();
        }

        if (outputRenderer == null) {
            outputRenderer = new CheckerboardCompositeFilter(context);
            outputRenderer.init();
        }
    }

    public void setCaptureCallback(Consumer<Bitmap> consumer) {
        setCaptureCallback(consumer, null);
    }

    public void setCaptureCallback(Consumer<Bitmap> consumer, Handler handler) {
        synchronized (this) {
            // Replaces any earlier callback; the handler is null when the one-argument form is
            // used.
            captureCallback = new HandlerBitmapConsumer(consumer, null, handler);
        }
    }

    public void setDirty(boolean isDirty) {
        dirty = isDirty;
    }

    public void setFilterListener(ActionRunner listener) {
        filterListener = listener;
    }
}
