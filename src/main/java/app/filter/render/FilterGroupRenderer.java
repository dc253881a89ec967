/*
 * Renders the current view texture through a group of three filters into a pooled frame buffer.
 * The group is built lazily on the first render and kept until release. Per-frame settings come
 * from the first state entry, and setSize pushes later size changes to the existing group.
 */
package app.filter.render;

import android.content.Context;

import app.gl.FrameBufferPool;
import app.gl.GlBuffers;
import app.gl.TextureFrameBuffer;
import app.util.MatrixUtil;

import java.util.List;

import app.effects2.EffectUtils;

import jp.co.cyberagent.android.gpuimage.i1_2;
import jp.co.cyberagent.android.gpuimage.j0_2;
import jp.co.cyberagent.android.gpuimage.FilterGroupBase;
import jp.co.cyberagent.android.gpuimage.p_2;

public class FilterGroupRenderer extends BaseRenderer {

    private p_2 firstFilter;
    private j0_2 secondFilter;
    private i1_2 thirdFilter;
    private FilterGroupBase filterGroup;

    public FilterGroupRenderer(Context context, FrameBufferPool texturePool) {
        super(context, texturePool);
    }

    /**
     * Only the group is destroyed, and nothing happens if render was never called.
     */
    @Override
    public void release() {
        super.release();
        if (filterGroup != null) {
            filterGroup.destroy();
        }
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        if (filterGroup != null) {
            filterGroup.onOutputSizeChanged(this.width, this.height);
        }
    }

    /**
     * Only currentView and stateEntries are used; the transition id, both frames and progress are
     * ignored. The returned buffer is fresh from the pool on each call and the renderer keeps no
     * reference to it.
     */
    public TextureFrameBuffer render(int transitionId, TextureFrameBuffer previousFrame,
            TextureFrameBuffer currentFrame, float progress,
            List<EffectUtils.Particle> stateEntries, int currentView) {
        TextureFrameBuffer textureFrameBuffer = texturePool.get2(width, height);
        if (filterGroup == null) {
            filterGroup = new FilterGroupBase(context);
            firstFilter = new p_2(context);
            thirdFilter = new i1_2(context);
            secondFilter = new j0_2(context);
            // Filters are added in the order firstFilter, thirdFilter, secondFilter, not in field
            // order.
            filterGroup.addFilter(firstFilter);
            filterGroup.addFilter(thirdFilter);
            filterGroup.addFilter(secondFilter);
            filterGroup.init();
            filterGroup.onOutputSizeChanged(width, height);
        }
        // With null or empty entries the filters keep whatever values they were given on an
        // earlier frame, or their initial ones.
        if (stateEntries != null && stateEntries.size() > 0) {
            firstFilter.a(stateEntries.get(0).alpha);
            secondFilter.a(stateEntries.get(0).glow);
            thirdFilter.a(stateEntries.get(0).offset);
        }
        // The group draws into the pooled buffer's framebuffer with an identity MVP matrix over
        // the shared vertex and texture coordinate buffers.
        filterGroup.setOutputFrameBuffer(textureFrameBuffer.getFramebufferId());
        filterGroup.setMvpMatrix(MatrixUtil.identityMatrix);
        filterGroup.onDraw(currentView, GlBuffers.vertexBuffer, GlBuffers.textureBuffer);
        return textureFrameBuffer;
    }
}
