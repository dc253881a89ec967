/*
 * Runs a six-level pyramid of shader passes. The input is drawn down through passCount
 * framebuffers, each half the size of the one before. It is then drawn back up through the
 * matching larger levels, and a full-size pass writes the result to the output framebuffer.
 * setStrength maps a strength value to a pass count and a radius that is shared by every pass. If
 * the output size is not known yet, that mapping is stored and run by onOutputSizeChanged once the
 * buffers are rebuilt. The framebuffers and textures are GL objects that are recreated on each
 * size change and deleted on destroy.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import app.image.ImageUtils;
import app.image.QuadBuffers;

public class DraftValidator extends GPUImageFilter {
    private int[] framebuffers;
    private Runnable pendingConfigure;
    private float scale;
    private int[] textures;
    private float strength;
    private int passCount = 4;
    /**
     * There are six passes in each direction, one for each framebuffer level.
     */
    private List<GLRenderView> upPasses = createFilters(6);
    private List<GLRenderView> downPasses = createFilters(6);

    public DraftValidator(Context context) {
        super(context);
    }

    private List<GLRenderView> createFilters(int i) {
        ArrayList arrayList = new ArrayList();
        for (int i2 = 0; i2 < i; i2++) {
            arrayList.add(new GLRenderView(this.mContext));
        }
        return arrayList;
    }

    /**
     * The arrays are set to null, so a second call deletes nothing.
     */
    private void releaseBuffers() {
        if (this.textures != null) {
            GLES20.glDeleteTextures(this.textures.length, this.textures, 0);
            this.textures = null;
        }
        if (this.framebuffers != null) {
            GLES20.glDeleteFramebuffers(this.framebuffers.length, this.framebuffers, 0);
            this.framebuffers = null;
        }
    }

    private void reconfigure(final float f) {
        configureScales(f);
    }

    /**
     * Level i is the output size shifted right by i+1. For example, 1920x1080 gives 960x540,
     * 480x270 and so on down to 30x16 at level 5. Each createFrameBuffer result holds the
     * framebuffer id first and the texture id second.
     */
    private void rebuildBuffers() {
        releaseBuffers();
        this.framebuffers = new int[6];
        this.textures = new int[6];
        for (int i = 0; i < 6; i++) {
            int[] ids = OpenGlUtils.createFrameBuffer(this.mOutputWidth >> (i + 1), this.mOutputHeight >> (i + 1), false);
            this.framebuffers[i] = ids[0];
            this.textures[i] = ids[1];
        }
    }

    /**
     * Outputs whose longer side is under 400 get one pass at full radius. Larger outputs pick 2, 3
     * or 4 passes by strength band and a factor of (longerSide/1450)^2, capped at 0.25.
     */
    private void configureScales(float f) {
        int mOutputWidth = this.mOutputWidth;
        if (mOutputWidth > 0) {
            int mOutputHeight = this.mOutputHeight;
            if (mOutputHeight > 0) {
                float maxSide = Math.max(mOutputWidth, mOutputHeight);
                float factor = 1.0f;
                float radius;
                int passes;
                if (maxSide < 400.0f) {
                    radius = ImageUtils.lerp(0.2f, 2.0f, f);
                    passes = 1;
                } else {
                    float ratio = Math.max(this.mOutputWidth, this.mOutputHeight) / 1450.0f;
                    factor = Math.min(0.25f, ratio * ratio);
                    if (f < 0.1f) {
                        radius = ImageUtils.lerp(0.1f, 1.0f, f * 10.0f);
                        passes = 2;
                    } else if (f < 0.45f) {
                        radius = ImageUtils.lerp(0.4f, 2.1f, (f - 0.1f) / 0.35f);
                        passes = 3;
                    } else {
                        radius = ImageUtils.lerp(1.0f, 2.5f, (f - 0.45f) / 0.55f);
                        passes = 4;
                    }
                    // The factor is at most 0.25 here, so this branch always runs for large
                    // outputs. It lowers the passes to 1..3 and raises the factor to at most 0.6.
                    // For example, a longer side of 1450 gives a ratio of 1 and a factor of 0.6,
                    // and a strength of 0.3 gives 2 passes.
                    if (factor < 0.8f) {
                        passes--;
                        factor = (float) (factor * 2.4);
                    }
                }
                setPassCount(passes);
                setScale(radius * factor);
                return;
            }
        }
        // Output size not known yet; applied once onOutputSizeChanged runs
        this.pendingConfigure = () -> reconfigure(f);
    }

    private void initFilter() {
        for (GLRenderView gLRenderView : this.downPasses) {
            gLRenderView.init();
            gLRenderView.setDirectionFlag(true);
        }
        for (GLRenderView gLRenderView2 : this.upPasses) {
            gLRenderView2.init();
            gLRenderView2.setDirectionFlag(false);
        }
    }

    public void setStrength(float f) {
        this.strength = f;
        configureScales(f);
    }

    /**
     * Only the upper bound is clamped. A value of 0 or less skips both loops in onDraw, so the
     * final pass reads the input directly.
     */
    public void setPassCount(int i) {
        if (i > 6) {
            i = 6;
        }
        this.passCount = i;
    }

    /**
     * The same radius goes to all twelve passes.
     */
    public void setScale(float f) {
        this.scale = f;
        for (GLRenderView next : this.downPasses) {
            next.setRadius(f);
        }
        for (GLRenderView next2 : this.upPasses) {
            next2.setRadius(f);
        }
    }

    @Override
    public void onDestroy() {
        releaseBuffers();
        for (GLRenderView destroy : this.downPasses) {
            destroy.destroy();
        }
        for (GLRenderView destroy2 : this.upPasses) {
            destroy2.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDraw(int i, FloatBuffer floatBuffer, FloatBuffer floatBuffer2) {
        runPendingOnDrawTasks();
        if (isInitialized()) {
            int i2 = i;
            // Down pass i3 draws the previous texture into level i3, and that level's texture
            // becomes the input of the next pass.
            for (int i3 = 0; i3 < this.passCount; i3++) {
                GLRenderView gLRenderView = this.downPasses.get(i3);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebuffers[i3]);
                gLRenderView.onDraw(i2, QuadBuffers.vertexBuffer, QuadBuffers.textureBuffer);
                i2 = this.textures[i3];
            }
            // Uses the last passCount-1 up passes to write levels passCount-2 down to 0. For
            // example, with passCount 3, up pass 3 writes level 1 and up pass 4 writes level 0.
            // The sizes line up because up pass j is sized at the output shifted right by 5-j.
            for (int i4 = 0; i4 < this.passCount - 1; i4++) {
                GLRenderView gLRenderView2 = this.upPasses.get((6 - this.passCount) + i4);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebuffers[(this.passCount - i4) - 2]);
                gLRenderView2.onDraw(i2, QuadBuffers.vertexBuffer, QuadBuffers.textureBuffer);
                i2 = this.textures[(this.passCount - i4) - 2];
            }
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.mOutputFrameBuffer);
            GLES20.glViewport(0, 0, this.mOutputWidth, this.mOutputHeight);
            // Up pass 5 has the full output size and draws into the output framebuffer.
            this.upPasses.get(5).onDraw(i2, QuadBuffers.vertexBuffer, QuadBuffers.textureBuffer);
        }
    }

    @Override
    public void onInit() {
        // The down passes get a direction flag of true and the up passes false.
        initFilter();
    }

    @Override
    public void onOutputSizeChanged(int i, int i2) {
        GLRenderView gLRenderView;
        // Buffers are rebuilt only when the size actually changes.
        if (i != this.mOutputWidth || i2 != this.mOutputHeight) {
            super.onOutputSizeChanged(i, i2);
            rebuildBuffers();
            for (int i3 = 0; i3 < 6; i3++) {
                GLRenderView gLRenderView2 = this.downPasses.get(i3);
                int i4 = i3 + 1;
                gLRenderView2.onOutputSizeChanged(i >> i4, i2 >> i4);
                gLRenderView = this.upPasses.get(i3);
                int i5 = (6 - i3) - 1;
                // Up pass i3 is sized at the output shifted right by 5-i3, so up pass 5 covers the
                // full output.
                gLRenderView.onOutputSizeChanged(i >> i5, i2 >> i5);
            }
            // Runs after super has stored the new size, so configureScales now sees positive
            // dimensions and applies the stored strength.
            Runnable runnable = this.pendingConfigure;
            if (runnable != null) {
                runnable.run();
                this.pendingConfigure = null;
            }
        }
    }
}
