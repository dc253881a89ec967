/*
 * Applies a ColorMixInfo color effect through a lazily created q_2 filter. draw skips when there
 * is no item, when the item is default, or when its brightness is zero. Otherwise it maps mode,
 * brightness and contrast to color, intensity and range. It then clears the target and draws with
 * a model scale times transformMatrix.
 */
package render;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import app.image.QuadBuffers;
import com.jalralin.instashot.videoengine.ColorMixInfo;
import app.filter.GLFilter;
import jp.co.cyberagent.android.gpuimage.q_2;
import app.util.MatrixUtils;

public class EffectRenderer extends GLFilter {
    private final float[] modelMatrix = new float[16];

    private ColorMixInfo effectItem;

    private q_2 gpuFilter;

    public EffectRenderer(Context c) {
        super(c);
    }

    private void ensureFilterInitialized() {
        if(gpuFilter != null) return;
        gpuFilter = new q_2(context);
        gpuFilter.init();
        gpuFilter.onOutputSizeChanged(width, height);
    }

    @Override
    public boolean draw(int texture, int frameBuffer) {
        // Zero brightness counts as no effect, so nothing is drawn and false is returned.
        if(effectItem == null || effectItem.isDefault() || effectItem.getBrightness() == 0f) {
            return false;
        }
        ensureFilterInitialized();

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);

        gpuFilter.setOutputFrameBuffer(frameBuffer);
        gpuFilter.setColor(effectItem.getMode());
        gpuFilter.setIntensity(effectItem.getBrightness());
        gpuFilter.setRange(effectItem.getContrast());

        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT|GLES20.GL_DEPTH_BUFFER_BIT);

        gpuFilter.setMvpMatrix(computeMvpMatrix());
        gpuFilter.onDraw(texture, QuadBuffers.vertexBuffer, QuadBuffers.textureBuffer);

        // The viewport is set back to this renderer's size after the filter's draw.
        setViewport(width, height);
        return true;
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        // An unchanged size returns early, so the filter is not resized again.
        if(this.width == width && this.height == height) return;
        super.onOutputSizeChanged(width, height);
        if(gpuFilter != null) gpuFilter.onOutputSizeChanged(width, height);
    }

    @Override
    public void init() {
        // The initialized flag makes repeat calls do nothing.
        if(initialized) return;
        super.init();
        initialized = true;
    }

    float[] computeMvpMatrix() {
        float[] mvpMatrix = new float[16];

        updateModelMatrix();
        Matrix.multiplyMM(mvpMatrix, 0, modelMatrix, 0, transformMatrix, 0);

        return mvpMatrix;
    }

    /**
     * Scales the quad by each side over the longer side: 1920x1080 gives sx 1 and sy 0.5625.
     */
    private void updateModelMatrix() {
        MatrixUtils.setIdentity(modelMatrix);

        int rw = width;
        int rh = height;
        float max = Math.max(rw, rh);
        // 等比缩放
        float sx = rw / max;
        float sy = rh / max;
        MatrixUtils.scale(modelMatrix, sx, sy, 1f);
    }

    public void setEffectItem(ColorMixInfo effectItem) {
        this.effectItem = effectItem;
    }

    @Override
    public void release() {
        super.release();
        if (gpuFilter != null) {
            gpuFilter.destroy();
            gpuFilter = null;
        }
    }
}
