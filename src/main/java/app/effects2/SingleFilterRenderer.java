/*
 * Draws the source texture once into a fresh buffer from the texture cache through an
 * OpacityFilter. The filter is created on the first render and uses the first particle's texture
 * matrix and alpha.
 */
package app.effects2;

import android.content.Context;

import app.image.FrameBuffer;
import app.image.TextureCache;

import render.OpacityFilter;

import app.util.MatrixUtils;

import java.util.List;

public class SingleFilterRenderer extends BaseRenderer {
    private OpacityFilter filter;

    public SingleFilterRenderer(Context context, TextureCache sourceHolder) {
        super(context, sourceHolder);
    }

    private void initFilter() {
        if (filter == null) {
            filter = new OpacityFilter(context);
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
            filter.onOutputSizeChanged(width, height);
        }
    }

    public FrameBuffer render(int effectIndex, FrameBuffer sourceA, FrameBuffer sourceB, float percent, List<EffectUtils.Particle> particles, int sourceTextureId) {
        // init output texture
        FrameBuffer outputTexture = sourceHolder.get2(width, height);

        // init filter
        initFilter();

        // process filter
        if (particles != null && particles.size() > 0) {
            // With no particles the filter keeps its previous matrix and opacity; unlike
            // MultiPassRenderer, alpha is not clamped here.
            filter.setTextureMatrix(particles.get(0).matrix);
            filter.setMvpMatrix(MatrixUtils.identityMatrix);
            filter.setOpacity(particles.get(0).alpha);
        }
        // A new output buffer is fetched on every call and handed back to the caller.
        filter.draw(sourceTextureId, outputTexture.getFramebufferId());
        return outputTexture;
    }
}
