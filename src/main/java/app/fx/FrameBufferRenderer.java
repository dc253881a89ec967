package app.fx;

import android.content.Context;
import android.opengl.GLES20;

import app.gl.GlUtils;
import app.gl.TextureFrameBuffer;
import app.util.MatrixUtil;

import com.jalralin.graphicproc.graphicsitems.GridContainerItem;
import com.jalralin.graphicproc.graphicsitems.GridImageItem;
import com.jalralin.graphicproc.utils.ImageEngineHolder;

/**
 * Draws the grid container and its image items into frame buffers with one set of GL engines,
 * and copies a finished frame into the output frame. Runs on the GL thread.
 */
public class FrameBufferRenderer {
    private final ImageEngineHolder engine = new ImageEngineHolder();
    private boolean clearBeforeDraw = true;

    public FrameBufferRenderer(Context context) {
        engine.setContext(context);
    }

    public void setClearBeforeDraw(boolean clearBeforeDraw) {
        this.clearBeforeDraw = clearBeforeDraw;
    }

    public void setOutputSize(int width, int height) {
        engine.setFrameSize(width, height);
    }

    /** The grid: its items, frame and background. */
    public void drawContainer(GridContainerItem container, TextureFrameBuffer target) {
        clearIfNeeded(target);
        container.drawGrid(engine, target);
    }

    /** The locked item, which the grid pass leaves out, on top of the grid. */
    public void drawItems(GridContainerItem container, TextureFrameBuffer target) {
        container.drawActiveItem(engine, target);
    }

    public void drawContainerResult(GridContainerItem container, TextureFrameBuffer result, TextureFrameBuffer output) {
        copy(result, output);
    }

    /** One item alone, with its filters and effects. */
    public void drawImageItem(GridImageItem item, TextureFrameBuffer target) {
        clearIfNeeded(target);
        item.drawEffectToTarget(engine, target);
    }

    public void drawImageItemResult(GridImageItem item, TextureFrameBuffer result, TextureFrameBuffer output) {
        copy(result, output);
    }

    public void release() {
        engine.release();
    }

    private void clearIfNeeded(TextureFrameBuffer target) {
        if (clearBeforeDraw) {
            GlUtils.clearFramebufferTransparent(target);
        }
    }

    /** Replaces the output's pixels with the result, scaled to the output's size, and frees the result. */
    private void copy(TextureFrameBuffer result, TextureFrameBuffer output) {
        engine.getRenderEngine().setMvpMatrix(MatrixUtil.identityMatrix);
        engine.getRenderEngine().onOutputSizeChanged(output.getWidth(), output.getHeight());
        engine.getBeautyEngine().renderTexture(result.getTextureId(), output, engine.getRenderEngine(), GLES20.GL_ONE, GLES20.GL_ZERO);
        result.recycle();
    }
}
