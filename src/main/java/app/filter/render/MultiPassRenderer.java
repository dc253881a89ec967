/*
 * Composites several alpha-weighted copies of the current view, then screen-blends the result with
 * either the previous or the current frame. Each entry is drawn with its own texture matrix and
 * clamped alpha into one of two ping buffers, and each new ping is blended with the running total
 * into the next pong buffer. Scratch buffers are taken from the pool at the start of every render
 * and recycled in finally, while the two filters are created once and kept until release.
 */
package app.filter.render;

import android.content.Context;
import android.opengl.GLES20;

import app.compositor.AlphaFilter;
import app.gl.FrameBufferPool;
import app.gl.GlBuffers;
import app.gl.TextureFrameBuffer;
import app.util.MatrixUtil;

import java.util.ArrayList;
import java.util.List;

import app.effects2.EffectUtils;

import jp.co.cyberagent.android.gpuimage.ScreenBlendFilter;

public class MultiPassRenderer extends BaseRenderer {

    private AlphaFilter filter;
    private ScreenBlendFilter gpuFilter;
    /**
     * Both lists are empty between renders; createTextures fills them with two and five pooled
     * buffers and releaseTextures empties them.
     */
    private List<TextureFrameBuffer> pingTextures = new ArrayList<>();
    private List<TextureFrameBuffer> pongTextures = new ArrayList<>();

    public MultiPassRenderer(Context context, FrameBufferPool texturePool) {
        super(context, texturePool);
    }

    /**
     * Two ping buffers suffice because a blend reads only the ping from the step before; the five
     * pong buffers hold one result per blend, which covers up to six entries.
     */
    private void createTextures() {
        int pingPongCount = 2;
        for (int i = 0; i < pingPongCount; i++) {
            TextureFrameBuffer textureFrameBuffer = texturePool.get2(width, height);
            pingTextures.add(textureFrameBuffer);
        }
        for (int i = 0; i < 5; i++) {
            TextureFrameBuffer textureFrameBuffer = texturePool.get2(width, height);
            pongTextures.add(textureFrameBuffer);
        }
    }

    /**
     * Recycles every scratch buffer and clears both lists so the next createTextures starts again
     * at index 0.
     */
    private void releaseTextures() {
        for (TextureFrameBuffer texture : pingTextures) {
            texture.recycle();
        }
        pingTextures.clear();
        for (TextureFrameBuffer texture : pongTextures) {
            texture.recycle();
        }
        pongTextures.clear();
    }

    /**
     * Each filter is created and sized once; later size changes reach it through setSize.
     */
    private void initFilters() {
        if (filter == null) {
            filter = new AlphaFilter(context);
            filter.init();
            filter.onOutputSizeChanged(width, height);
        }
        if (gpuFilter == null) {
            gpuFilter = new ScreenBlendFilter(context);
            gpuFilter.init();
            gpuFilter.onOutputSizeChanged(width, height);
        }
    }

    /**
     * Releases both filters and any scratch buffers; the lists are normally already empty because
     * render recycles them in finally.
     */
    @Override
    public void release() {
        super.release();
        if (filter != null) {
            filter.release();
        }
        if (gpuFilter != null) {
            gpuFilter.destroy();
        }
        releaseTextures();
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        if (filter != null) {
            filter.onOutputSizeChanged(this.width, this.height);
        }
        if (gpuFilter != null) {
            gpuFilter.onOutputSizeChanged(this.width, this.height);
        }
    }


    public TextureFrameBuffer render(int transitionId, TextureFrameBuffer previousFrame,
            TextureFrameBuffer currentFrame, float progress,
            List<EffectUtils.Particle> stateEntries, int currentView) {
        // The output buffer is taken before the try, so it is returned even when drawing fails;
        // any exception is printed and swallowed, and the possibly incomplete buffer is still
        // handed back.
        TextureFrameBuffer textureFrameBuffer = texturePool.get2(width, height);
        try {
            initFilters();
            createTextures();
            // Each entry is drawn into a ping buffer and blended with the accumulated result into a pong buffer.
            for (int i = 0; i < stateEntries.size(); i++) {
                EffectUtils.Particle entry = stateEntries.get(i);
                // Alpha is clamped to 0..1, so 1.4 becomes 1.0 and -0.2 becomes 0.0.
                float alpha = Math.min(Math.max(0.0f, entry.alpha), 1.0f);
                // Entries alternate ping 0, 1, 0, 1, so entry i overwrites the ping written two
                // steps earlier, which has already been blended by then.
                TextureFrameBuffer pingBuffer = pingTextures.get(i % 2);
                filter.setTextureMatrix(entry.matrix);
                filter.setMvpMatrix(MatrixUtil.identityMatrix);
                filter.setAlpha(alpha);
                filter.draw(currentView, pingBuffer.getFramebufferId());
                // From the second entry on, the blend for entry i writes pong i-1. With three
                // entries: i=1 blends ping 0 and ping 1 into pong 0, then i=2 blends pong 0 with
                // the new ping 0 into pong 1.
                if (i >= 1) {
                    TextureFrameBuffer src = pingTextures.get((i - 1) % 2);
                    TextureFrameBuffer dest = pongTextures.get(i - 1);
                    int source0 = src.getTextureId();
                    if (i > 1) {
                        source0 = pongTextures.get(i - 2).getTextureId();
                    }
                    int source1 = pingBuffer.getTextureId();
                    // The viewport is reset to the full size and the target bound explicitly;
                    // binding 0 afterwards keeps later GL calls off the pong buffer.
                    GLES20.glViewport(0, 0, width, height);
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, dest.getFramebufferId());
                    // The new ping goes in through setTexture and the running total through
                    // onDraw.
                    gpuFilter.setTexture(source1, false);
                    gpuFilter.setOutputFrameBuffer(dest.getFramebufferId());
                    gpuFilter.setMvpMatrix(MatrixUtil.identityMatrix);
                    gpuFilter.onDraw(source0, GlBuffers.vertexBuffer, GlBuffers.textureBuffer);
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                }
            }
            GLES20.glViewport(0, 0, width, height);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, textureFrameBuffer.getFramebufferId());
            // At progress 0.5 or less the previous frame is used, above it the current one, so
            // exactly 0.5 still picks previousFrame.
            gpuFilter.setTexture(
                    progress > 0.5 ? currentFrame.getTextureId() : previousFrame.getTextureId(),
                    false);
            gpuFilter.setOutputFrameBuffer(textureFrameBuffer.getFramebufferId());
            gpuFilter.setMvpMatrix(MatrixUtil.identityMatrix);
            // Reads the pong buffer written by the last entry, or ping 0 when only one entry was
            // drawn.
            int lastPong = stateEntries.size() - 2;
            TextureFrameBuffer result =
                    lastPong >= 0 ? pongTextures.get(lastPong) : pingTextures.get(0);
            gpuFilter.onDraw(result.getTextureId(),
                    GlBuffers.vertexBuffer, GlBuffers.textureBuffer);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Scratch buffers are recycled on every exit path, so none outlive a single render.
            releaseTextures();
        }
        return textureFrameBuffer;
    }
}
