/*
 * Draws the current view once through an alpha filter into a pooled frame buffer, using the first
 * state entry's texture matrix and alpha. The filter is created lazily on first render, resized
 * through setSize and released in release.
 */
package app.filter.render;

import android.content.Context;

import app.compositor.AlphaFilter;
import app.gl.FrameBufferPool;
import app.gl.TextureFrameBuffer;
import app.util.MatrixUtil;

import java.util.List;

import app.effects2.EffectUtils;

public class SingleFilterRenderer extends BaseRenderer {

    private AlphaFilter filter;

    public SingleFilterRenderer(Context context, FrameBufferPool texturePool) {
        super(context, texturePool);
    }

    private void initFilter() {
        if (filter == null) {
            filter = new AlphaFilter(context);
            filter.init();
            filter.onOutputSizeChanged(width, height);
        }
    }

    @Override
    public void release() {
        super.release();
        if (filter != null) {
            filter.release();
        }
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        if (filter != null) {
            filter.onOutputSizeChanged(this.width, this.height);
        }
    }

    /**
     * Only currentView and the first entry are used; the other parameters are ignored and the
     * returned buffer is not kept by the renderer.
     */
    public TextureFrameBuffer render(int transitionId, TextureFrameBuffer previousFrame,
            TextureFrameBuffer currentFrame, float progress,
            List<EffectUtils.Particle> stateEntries, int currentView) {
        TextureFrameBuffer textureFrameBuffer = texturePool.get2(width, height);
        initFilter();
        // With null or empty entries the draw still happens, using the matrix and alpha left from
        // an earlier call or the filter's initial values. Unlike the multi-pass renderer, alpha is
        // not clamped here.
        if (stateEntries != null && stateEntries.size() > 0) {
            filter.setTextureMatrix(stateEntries.get(0).matrix);
            filter.setMvpMatrix(MatrixUtil.identityMatrix);
            filter.setAlpha(stateEntries.get(0).alpha);
        }
        filter.draw(currentView, textureFrameBuffer.getFramebufferId());
        return textureFrameBuffer;
    }
}
