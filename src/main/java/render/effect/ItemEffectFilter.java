/*
 * Draws a texture into a target framebuffer through a TimedFilterGroup that uses an identity MVP
 * matrix. The group is configured from one FilterProperty and one EffectProperty. onInit or a size
 * change creates the group. updateProperties compares the incoming values with stored clones,
 * pushes only the changed ones, and then applies the output size again.
 */
package render.effect;

import android.content.Context;
import android.opengl.GLES20;

import app.crop2.EffectProperty;
import app.crop2.FilterProperty;
import app.gl.GlBuffers;
import app.util.MatrixUtil;

import jp.co.cyberagent.android.gpuimage.TimedFilterGroup;

import app.render.RenderPass;

/**
 * Wraps a lazily created TimedFilterGroup filter and pushes border and shadow property changes into it only
 * when they differ from the last copies held here.
 */
public class ItemEffectFilter extends RenderPass {

    private TimedFilterGroup filter;
    /**
     * Starts as a default instance, so a first update that equals the defaults pushes nothing to
     * the filter.
     */
    private FilterProperty shadowProps = new FilterProperty();
    private EffectProperty textProps = new EffectProperty();

    public ItemEffectFilter(Context context) {
        super(context);
    }

    private void initFilter() {
        if (filter != null) {
            return;
        }
        filter = new TimedFilterGroup(context);
        filter.init();
    }
    private void drawToFramebuffer(int textureId, int framebuffer) {

        // set matrix as identity matrix
        filter.setMvpMatrix(MatrixUtil.identityMatrix);

        // bind the provided target framebuffer and render
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glViewport(0, 0, outputWidth, outputHeight);
        filter.setOutputFrameBuffer(framebuffer);
        filter.onDraw(textureId, GlBuffers.vertexBuffer,  GlBuffers.textureBuffer);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        // An unchanged size returns early. The first new size also creates the filter, so a size
        // change before onInit still leaves a usable filter.
        if (outputWidth == width && outputHeight == height) {
            return;
        }
        super.onOutputSizeChanged(width, height);
        initFilter();
        if (filter != null) {
            filter.onOutputSizeChanged(width, height);
        }
    }

    @Override
    public boolean onDraw(int textureId, int framebufferId) {
        drawToFramebuffer(textureId, framebufferId);
        return true;
    }

    @Override
    public void onInit() {
        if (initialized) {
            return;
        }
        super.onInit();
        initFilter();
        initialized = true;
    }

    /**
     * Each argument is compared with the stored clone, and a clone is kept only when it differs.
     * If clone throws, the trace is printed, the update flag stays set, and the previously stored
     * value is pushed to the filter.
     */
    public void updateProperties(FilterProperty shadowProps, EffectProperty textProps) {
        boolean updateShadow = !this.shadowProps.equals(shadowProps);
        boolean updateText = !this.textProps.equals(textProps);
        try {
            if (updateShadow) {
                this.shadowProps = (FilterProperty) shadowProps.clone();
            }
            if (updateText) {
                this.textProps = (EffectProperty) textProps.clone();
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        if (updateShadow || updateText) {
            // Called here because updateProperties can run before onInit or any size change has
            // created the filter.
            initFilter();
            if (updateShadow) {
                filter.setImageParams(context, this.shadowProps);
            }
            if (updateText) {
                filter.setEffect(this.textProps);
            }
            // The output size is applied again after reconfiguring, with the size already held by
            // this pass.
            filter.onOutputSizeChanged(outputWidth, outputHeight);
        }
    }


    @Override
    public void release() {
        super.release();
        if (filter != null) {
            filter.destroy();
        }
    }
}
