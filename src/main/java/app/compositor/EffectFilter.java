/*
 * Applies color adjustments and effect parameters to a texture through one AdjustFilterGroup,
 * created on first need and then reused. Adjustments arrive as a FilterProperty, converted to
 * ImageAdjustment by a JSON round trip; effects arrive as an EffectProperty that is marked as
 * photo at construction. Each setter pushes a changed value into the group and resizes the group
 * to the current output. draw renders into the given framebuffer and returns false when there is
 * neither an adjustment nor an effect to apply.
 */
package app.compositor;

import android.content.Context;
import android.opengl.GLES20;

import app.crop2.EffectProperty;
import app.crop2.FilterProperty;
import app.gl.GlBuffers;
import app.util.MatrixUtil;

import com.google.gson.Gson;

import jp.co.cyberagent.android.gpuimage.entity.ImageAdjustment;
import jp.co.cyberagent.android.gpuimage.AdjustFilterGroup;

import app.filter.GLFilter;

public class EffectFilter extends GLFilter {
    public EffectFilter(Context context) {
        super(context);
        this.effectInfo = new EffectProperty();
        this.effectInfo.setPhoto(true);
    }

    // 滤镜渲染器
    private AdjustFilterGroup filter;
    private EffectProperty effectInfo;
    private FilterProperty stickerInfo = new FilterProperty();

    // FilterProperty/ImageAdjustment share the FP_ keys.
    private static final Gson GSON = new Gson();

    /**
     * Gson matches fields by their JSON names, so keys that ImageAdjustment lacks are dropped and
     * fields absent from the JSON keep their defaults.
     */
    private static ImageAdjustment toAdjustment(FilterProperty property) {
        return GSON.fromJson(GSON.toJson(property), ImageAdjustment.class);
    }

    private void initFilter() {
        if (filter != null) {
            return;
        }

        filter = new AdjustFilterGroup(context);
        filter.updateConfig(context, toAdjustment(stickerInfo));
        filter.setEffect(effectInfo);
        filter.init();
    }

    private void drawFilter(int textureId) {
        GLES20.glViewport(0, 0, getOutputWidth(), getOutputHeight());

        // An identity MVP makes the group cover the whole viewport with the texture as it is.
        filter.setMvpMatrix(MatrixUtil.identityMatrix);
        filter.onDraw(textureId, GlBuffers.vertexBuffer, GlBuffers.textureBuffer);
    }

    private void drawToFramebuffer(int texture, int framebuffer) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);

        filter.setOutputFrameBuffer(framebuffer);
        drawFilter(texture);

        // Leaves the default framebuffer bound on return.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        if (getOutputWidth() == width && getOutputHeight() == height) {
            return;
        }

        super.onOutputSizeChanged(width, height);
        initFilter();

        if (filter != null) {
            filter.onOutputSizeChanged(width, height);
        }
    }

    @Override
    public boolean draw(int textureId, int framebuffer) {
        // Skips only when both are empty, so a no-filter FilterProperty with a non-empty effect
        // still draws.
        if (stickerInfo == null || stickerInfo.isNoFilter()) {
            if (effectInfo == null || effectInfo.isEmpty()) {
                return false;
            }
        }

        drawToFramebuffer(textureId, framebuffer);
        return true;
    }

    @Override
    public void init() {
        if (initialized) {
            return;
        }

        super.init();
        initFilter();

        filter.init();
        initialized = true;
    }

    void setEffectInfo(EffectProperty effectInfo) {
        // Only a changed value is cloned and pushed to the group. If clone throws, the previous
        // object stays, and copyFrom below still copies the new values into it.
        if (!this.effectInfo.equals(effectInfo)) {
            try {
                this.effectInfo = (EffectProperty) effectInfo.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }

            initFilter();
            if (filter != null) {
                filter.setEffect(this.effectInfo);
                filter.onOutputSizeChanged(getOutputWidth(), getOutputHeight());
            }
        }

        this.effectInfo.copyFrom(effectInfo);
    }

    void setStickerInfo(FilterProperty stickerInfo) {
        // Unlike setEffectInfo, an equal value leaves the stored object as it is, and a changed
        // one rebuilds the group's config from the clone.
        if (!this.stickerInfo.equals(stickerInfo)) {
            try {
                this.stickerInfo = (FilterProperty) stickerInfo.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }

            initFilter();
            if (filter != null) {
                filter.updateConfig(context, toAdjustment(this.stickerInfo));
                filter.onOutputSizeChanged(getOutputWidth(), getOutputHeight());
            }
        }
    }

    public void setTime(long time) {
        if (filter != null) {
            filter.updateFrameTime(time);
        }
    }

    @Override
    public void release() {
        super.release();
        if (filter != null) {
            filter.destroy();
            filter = null;
        }
    }
}
