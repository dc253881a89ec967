/*
 * Draws the source texture once per particle, using that particle's texture matrix and clamped
 * opacity, then blends the drawings pairwise in a running chain. The accumulated image is finally
 * blended with one of two input buffers into a fresh output buffer. Scratch buffers are fetched
 * from the cache on each render and released in finally, so only the output survives between
 * calls.
 */
package app.effects2;

import android.content.Context;
import android.opengl.GLES20;

import app.image.FrameBuffer;
import app.image.QuadBuffers;
import app.image.TextureCache;

import app.util.MatrixUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.ScreenBlendFilter;

import render.OpacityFilter;

public class MultiPassRenderer extends BaseRenderer {
    private OpacityFilter filter;
    private ScreenBlendFilter gpuFilter;

    /**
     * Two buffers alternated by particle parity; each holds one particle's drawing until it has
     * been blended.
     */
    private List<FrameBuffer> pingTextures = new ArrayList<>();
    /**
     * One buffer per blend step; with five of them there can be at most six particles, since step
     * i writes passTextures[i - 1].
     */
    private List<FrameBuffer> passTextures = new ArrayList<>();

    public MultiPassRenderer(Context context, TextureCache sourceHolder) {
        super(context, sourceHolder);
    }

    private void allocTextures() {
        for (int i = 0; i < 2; i++) {
            FrameBuffer texture = sourceHolder.get2(width, height);
            pingTextures.add(texture);
        }
        for (int i = 0; i < 5; i++) {
            FrameBuffer texture = sourceHolder.get2(width, height);
            passTextures.add(texture);
        }
    }

    private void releaseTextures() {
        for (FrameBuffer texture : pingTextures) {
            texture.release();
        }
        pingTextures.clear();
        for (FrameBuffer texture : passTextures) {
            texture.release();
        }
        passTextures.clear();
    }

    private void initFilters() {
        if (filter == null) {
            filter = new OpacityFilter(context);
            filter.init();
            filter.onOutputSizeChanged(width, height);
        }
        if (gpuFilter == null) {
            gpuFilter = new ScreenBlendFilter(context);
            gpuFilter.init();
            gpuFilter.onOutputSizeChanged(width, height);
        }
    }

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
            filter.onOutputSizeChanged(width, height);
        }
        if (gpuFilter != null) {
            gpuFilter.onOutputSizeChanged(width, height);
        }
    }

    public FrameBuffer render(int effectIndex, FrameBuffer sourceA, FrameBuffer sourceB, float percent, List<EffectUtils.Particle> particles, int sourceTextureId) {
        FrameBuffer outputTexture = sourceHolder.get2(width, height);
        try {
            // init filter
            initFilters();

            // init textures
            allocTextures();

            // process filter
            for (int i = 0; i < particles.size(); i++) {
                EffectUtils.Particle particle = particles.get(i);
                // Clamped to 0..1, so 1.4 becomes 1 and -0.2 becomes 0.
                float alpha = Math.min(Math.max(0, particles.get(i).alpha), 1f);
                // filter
                FrameBuffer pingTexture = pingTextures.get(i % 2);
                // Even particles draw into ping 0 and odd ones into ping 1, so the previous
                // particle's drawing is still intact for the blend below.
                filter.setTextureMatrix(particle.matrix);
                filter.setMvpMatrix(MatrixUtils.identityMatrix);
                filter.setOpacity(alpha);
                filter.draw(sourceTextureId, pingTexture.getFramebufferId());

                // combine
                if (i >= 1) {
                    // Trace for three particles: i=1 blends ping 0 with ping 1 into pass 0; i=2
                    // blends pass 0 with ping 0, which now holds particle 2, into pass 1.
                    FrameBuffer last = pingTextures.get((i - 1) % 2);
                    FrameBuffer pass = passTextures.get(i - 1);
                    int input = last.getTextureId();
                    // From the third particle on, the chain continues from the previous pass
                    // result instead of the raw ping buffer.
                    if (i > 1) {
                        input = passTextures.get(i - 2).getTextureId();
                    }
                    int overlay = pingTexture.getTextureId();
                    GLES20.glViewport(0, 0, width, height);
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, pass.getFramebufferId());
                    gpuFilter.setTexture(overlay, false);
                    gpuFilter.setOutputFrameBuffer(pass.getFramebufferId());
                    gpuFilter.setMvpMatrix(MatrixUtils.identityMatrix);
                    gpuFilter.onDraw(input, QuadBuffers.vertexBuffer, QuadBuffers.textureBuffer);
                    // Restores the default framebuffer so later GL calls do not keep writing into
                    // the pass buffer.
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                }
            }

            // copy pass texture to output fbo
            {
                GLES20.glViewport(0, 0, width, height);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputTexture.getFramebufferId());
                // Past the halfway point the second source is blended, otherwise the first;
                // percent 0.6 picks sourceB.
                int input = percent > 0.5 ? sourceB.getTextureId() : sourceA.getTextureId();
                gpuFilter.setTexture(input, false);
                gpuFilter.setOutputFrameBuffer(outputTexture.getFramebufferId());
                gpuFilter.setMvpMatrix(MatrixUtils.identityMatrix);
                int lastPass = particles.size() - 2;
                // The last pass is passTextures[n - 2]; with zero or one particle there was no
                // blend, so ping 0 is used directly.
                FrameBuffer result = lastPass >= 0 ? passTextures.get(lastPass) : pingTextures.get(0);
                gpuFilter.onDraw(result.getTextureId(), QuadBuffers.vertexBuffer, QuadBuffers.textureBuffer);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even when drawing throws, so scratch buffers are not held past this call; the
            // output buffer is still returned.
            releaseTextures();
        }
        return outputTexture;
    }
}
