/*
 * Routes item groups and single shape items through one shared FilterHub that draws into the given
 * frame buffers. drawItem, drawTexture and drawItemWithGlow call release on their input buffer, so
 * callers must not use it afterwards. drawItemWithGlow creates a GlowRenderer lazily, only the
 * first time an item with a matrix arrives. setSize and setMirror forward their values to the hub.
 */
package app.render2;

import android.content.Context;

import com.jalralin.graphicproc.graphicsitems.ItemGroup;
import com.jalralin.graphicproc.graphicsitems.ShapeGraphicItem;
import com.jalralin.graphicproc.utils.FilterHub;

import app.image.FrameBuffer;
import app.image.GlUtils;
import app.image.LruTextureCache;
import app.image.QuadBuffers;
import app.util.MatrixUtils;

import strings.StringDecoder;

public class ItemRenderer {

    private static final String tag = StringDecoder.decode("", "");
    private GlowRenderer glowRenderer;
    private int canvasWidth;
    private int canvasHeight;
    private float[] matrix = new float[16];

    private Context context;
    private FilterHub filter;
    public ItemRenderer(Context context) {
        this.context = context;
        filter = new FilterHub();
        filter.setAppContext(context);
    }

    private void ensureGlow() {
        if (glowRenderer == null)
            glowRenderer = new GlowRenderer(context);
    }

    /**
     * Draws the active item into a pooled texture the size of the output, then the LUT filter's
     * drawLayer combines the input and that texture into the output; both the pooled texture and
     * the input are released afterwards.
     */
    public void drawItem(ItemGroup items, FrameBuffer inputBuffer, FrameBuffer outputBuffer) {
        // 图片输入源渲染
        FrameBuffer texBuff = LruTextureCache.getInstance(context)
                .get2(outputBuffer.getWidth(), outputBuffer.getHeight());
        items.drawActiveItem(filter, texBuff);
        filter.getLutFilter().drawLayer(inputBuffer, texBuff, outputBuffer, filter.getGlFilter());
        texBuff.release();
        inputBuffer.release();
    }

    public void release() {
        filter.release();
    }


    public void drawPlain(ItemGroup items, FrameBuffer frameBuffer) {
        items.drawGroupContent(filter, frameBuffer);
    }

    /**
     * Clearing to transparent first makes the pipeline start from an empty buffer, whereas
     * drawPlain draws over whatever the buffer already holds.
     */
    public void drawWithLayer(ItemGroup items, FrameBuffer frameBuffer) {
        GlUtils.clearTransparent(frameBuffer);
        items.drawPipeline(filter, frameBuffer);
    }

    /**
     * A locked group gets the full item draw; otherwise the input is copied to the output
     * unchanged.
     */
    public void drawItemAuto(ItemGroup itemsGroup, FrameBuffer inputBuffer, FrameBuffer outputBuffer) {
        if (itemsGroup.isLocked2()) drawItem(itemsGroup, inputBuffer, outputBuffer);
        else drawTexture(inputBuffer, outputBuffer);
    }

    /**
     * Scales the quad about its center by the source to target ratio so the source keeps its pixel
     * size: a 540x960 source into a 1080x1920 target gets 0.5 on both axes.
     */
    public void drawTexture(FrameBuffer source, FrameBuffer target) {
        float[] matrix = new float[16];
        MatrixUtils.setIdentity(matrix);

        float scaleX = source.getWidth() * 1.0f / target.getWidth();
        float scaleY = source.getHeight() * 1.0f / target.getHeight();
        MatrixUtils.scale(matrix, scaleX, scaleY, 1);

        filter.getTextureFilter().setMvpMatrix(matrix);
        filter.getTextureFilter().onOutputSizeChanged(target.getWidth(), target.getHeight());
        filter.getGlFilter().renderFilter(filter.getTextureFilter(), source.getTextureId(), target.getFramebufferId(),
                -14408668, QuadBuffers.vertexBuffer, QuadBuffers.textureBuffer);
        source.release();
    }

    // 绘制 sticker
    public void drawSticker(ShapeGraphicItem shapeItem, FrameBuffer sourceBuffer) {
        shapeItem.drawOutline(filter, sourceBuffer);
    }

    /**
     * Uses the same scale as drawTexture, multiplied with the item's rotation matrix before
     * drawing. The glow is added only when the item has a matrix, and the source is released last
     * because the glow reads it.
     */
    public void drawItemWithGlow(ShapeGraphicItem currentItem, FrameBuffer source, FrameBuffer framebuffer) {
        float[] matrix = new float[16];
        MatrixUtils.setIdentity(this.matrix);
        float textureAspect = source.getWidth() * 1.0f / framebuffer.getWidth();
        float textureAspectOther = source.getHeight() * 1.0f / framebuffer.getHeight();
        MatrixUtils.scale(this.matrix, textureAspect, textureAspectOther, 1);
        MatrixUtils.multiplyShared(matrix, this.matrix, currentItem.getRotationMatrix());

        filter.getTextureFilter().setMvpMatrix(matrix);
        filter.getTextureFilter().onOutputSizeChanged(framebuffer.getWidth(), framebuffer.getHeight());
        filter.getGlFilter().renderFilter(filter.getTextureFilter(), source.getTextureId(), framebuffer.getFramebufferId(),
                -14408668, QuadBuffers.vertexBuffer, QuadBuffers.textureBuffer);

        if (currentItem.hasMatrix()) {
            ensureGlow();
            glowRenderer.drawGlowEffect(currentItem, source, framebuffer);
        }

        source.release();
    }
    public void setSize(int width, int height) {
        canvasWidth = width;
        canvasHeight = height;
        filter.setSize(canvasWidth, canvasHeight);
    }

    public void setMirror(boolean flip){
        filter.setEnabled(flip);
    }
}
