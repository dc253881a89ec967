package app.compositor;

import android.content.Context;
import android.opengl.GLES20;

import app.crop2.EffectProperty;
import app.crop2.FilterProperty;
import app.gl.GlBuffers;
import app.util.MatrixUtil;

import jp.co.cyberagent.android.gpuimage.h0_2;

import glfilter.FilterBase;

public class EffectFilter extends FilterBase {
    public EffectFilter(Context context) {
        super(context);
        this.effectInfo = new EffectProperty();
        this.effectInfo.setPhoto(true);
    }

    // 滤镜渲染器
    private h0_2 filter;
    private EffectProperty effectInfo;
    private FilterProperty stickerInfo = new FilterProperty();

    private void initFilter() {
        if (filter != null) {
            return;
        }

        filter = new h0_2(context);
        filter.q(context, stickerInfo);
        filter.o(effectInfo);
        filter.init();
    }

    private void drawFilter(int textureId) {
        GLES20.glViewport(0, 0, viewWidth, viewHeight);

        filter.setMvpMatrix(MatrixUtil.identityMatrix);
        filter.onDraw(textureId, GlBuffers.vertexBuffer, GlBuffers.textureBuffer);
    }

    private void drawToFramebuffer(int texture, int framebuffer) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);

        filter.setOutputFrameBuffer(framebuffer);
        drawFilter(texture);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        if (this.viewWidth == width && this.viewHeight == height) {
            return;
        }

        super.onOutputSizeChanged(width, height);
        initFilter();

        if (filter != null) {
            filter.onOutputSizeChanged(width, height);
        }
    }

    @Override
    public boolean onDrawFrame(int textureId, int framebuffer) {
        // The pass is skipped only when there is neither a sticker filter nor an effect.
        if (stickerInfo == null || stickerInfo.isNoFilter()) {
            if (effectInfo == null || effectInfo.isEmpty()) {
                return false;
            }
        }

        drawToFramebuffer(textureId, framebuffer);
        return true;
    }

    @Override
    public void onInit() {
        if (initialized) {
            return;
        }

        super.onInit();
        initFilter();

        // initFilter already calls init on a new filter, so this call initializes it a second
        // time.
        filter.init();
        initialized = true;
    }

    void setEffectInfo(EffectProperty effectInfo) {
        // A changed property is cloned so that later edits by the caller do not reach the filter.
        // Setting the filter's size again makes it apply the new state.
        if (!this.effectInfo.equals(effectInfo)) {
            try {
                this.effectInfo = (EffectProperty) effectInfo.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }

            initFilter();
            if (filter != null) {
                filter.o(this.effectInfo);
                filter.onOutputSizeChanged(this.viewWidth, this.viewHeight);
            }
        }

        // This runs even when the values are equal, so fields that equals ignores are still
        // copied.
        this.effectInfo.copyFrom(effectInfo);
    }

    void setStickerInfo(FilterProperty stickerInfo) {
        if (!this.stickerInfo.equals(stickerInfo)) {
            try {
                this.stickerInfo = (FilterProperty) stickerInfo.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }

            initFilter();
            if (filter != null) {
                filter.q(context, this.stickerInfo);
                filter.onOutputSizeChanged(this.viewWidth, this.viewHeight);
            }
        }
    }

    public void setTime(long time) {
        if (filter != null) {
            filter.m(time);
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
