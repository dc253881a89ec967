/*
 * Renders a source texture through a group of three filters into a fresh buffer from the texture
 * cache, setting the filters from the first particle's alpha, glow and offset values. The group is
 * built on the first render at the current size, and later setSize calls forward the new size to
 * it.
 */
package app.effects2;

import android.content.Context;

import app.image.FrameBuffer;
import app.image.QuadBuffers;
import app.image.TextureCache;

import app.util.MatrixUtils;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.i1_2;
import jp.co.cyberagent.android.gpuimage.j0_2;
import jp.co.cyberagent.android.gpuimage.FilterGroupBase;
import jp.co.cyberagent.android.gpuimage.p_2;

public class GroupFilterRenderer extends BaseRenderer {
    private FilterGroupBase filterGroup;

    private p_2 firstFilter;
    private j0_2 secondFilter;
    private i1_2 thirdFilter;

    public GroupFilterRenderer(Context context, TextureCache sourceHolder) {
        super(context, sourceHolder);
    }

    @Override
    public void release() {
        super.release();
        // Skips destroy when render was never called, since the group is only created there.
        if (filterGroup != null) {
            filterGroup.destroy();
        }
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);

        // Before the first render there is no group; it takes width and height when it is created.
        if (filterGroup != null) {
            filterGroup.onOutputSizeChanged(width, height);
        }
    }

    public FrameBuffer render(int effectIndex, FrameBuffer sourceA, FrameBuffer sourceB, float percent, List<EffectUtils.Particle> particles, int sourceTextureId) {
        // init output texture
        FrameBuffer outputTexture = sourceHolder.get2(width, height);

        // init filter
        if (filterGroup == null) {
            // Built here rather than in the constructor, so the group is created only when a frame
            // is actually rendered.
            filterGroup = new FilterGroupBase(context);
            firstFilter = new p_2(context);
            thirdFilter = new i1_2(context);
            secondFilter = new j0_2(context);
            filterGroup.addFilter(firstFilter);
            filterGroup.addFilter(thirdFilter);
            filterGroup.addFilter(secondFilter);
            filterGroup.init();
            filterGroup.onOutputSizeChanged(width, height);
        }

        // process filter
        if (particles != null && particles.size() > 0) {
            // With no particles, the three filters keep whatever values they were last given.
            firstFilter.a(particles.get(0).alpha);
            secondFilter.a(particles.get(0).glow);
            thirdFilter.a(particles.get(0).offset);
        }
        // The result goes into the buffer fetched at the start of this call, which is then handed
        // back to the caller.
        filterGroup.setOutputFrameBuffer(outputTexture.getFramebufferId());
        filterGroup.setMvpMatrix(MatrixUtils.identityMatrix);
        filterGroup.onDraw(sourceTextureId, QuadBuffers.vertexBuffer, QuadBuffers.textureBuffer);

        return outputTexture;
    }
}
