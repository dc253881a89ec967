/*
 * Runs an AdjustFilterGroup, configured by an ImageAdjustment and an EffectProperty, over the
 * input texture into a given framebuffer. The group is built lazily from the current itemInfo and
 * pipInfo. The setters swap in clones of changed values, push them into the group and resize it.
 * draw skips when the adjustment is blank and the effect is empty.
 */
package render;

import android.content.Context;
import android.opengl.GLES20;

import app.image.QuadBuffers;
import app.util.MatrixUtils;
import app.filter.GLFilter;
import jp.co.cyberagent.android.gpuimage.AdjustFilterGroup;
import app.crop2.EffectProperty;
import jp.co.cyberagent.android.gpuimage.entity.ImageAdjustment;

public class OverlayRenderer extends GLFilter {
    private ImageAdjustment itemInfo = new ImageAdjustment();
    private EffectProperty pipInfo = new EffectProperty();

    private AdjustFilterGroup overlayFilter;

    public OverlayRenderer(Context c) {
        super(c);
        // The effect property is marked as a photo when it is created.
        pipInfo.setPhoto(true);
    }

    private void ensureFilter() {
        if(overlayFilter != null) return;
        overlayFilter = new AdjustFilterGroup(context);
        overlayFilter.updateConfig(context, itemInfo);
        overlayFilter.setEffect(pipInfo);
        overlayFilter.init();
    }

    private void drawFilter(int texture) {
        GLES20.glViewport(0, 0, width, height);
        // Drawn with the identity matrix, so no transform is applied to the quad.
        overlayFilter.setMvpMatrix(MatrixUtils.identityMatrix);
        overlayFilter.onDraw(texture, QuadBuffers.vertexBuffer, QuadBuffers.textureBuffer);
    }

    private void drawToFramebuffer(int texture, int frameBuffer) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        overlayFilter.setOutputFrameBuffer(frameBuffer);
        drawFilter(texture);
        // Afterwards the default framebuffer 0 is bound again.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    @Override
    public boolean draw(int texture, int frameBuffer) {
        // Drawing is skipped only when both the adjustment and the effect are unset; either one
        // alone is enough to draw.
        if (((itemInfo == null || itemInfo.isBlank()) &&
                (pipInfo == null || pipInfo.isEmpty()))) {
            return false;
        }
        drawToFramebuffer(texture, frameBuffer);
        return true;
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        // An unchanged size returns early. Otherwise the group is created if needed and resized.
        if(this.width == width && this.height == height) return;
        super.onOutputSizeChanged(width, height);
        ensureFilter();
        if(overlayFilter != null) {
            overlayFilter.onOutputSizeChanged(width, height);
        }
    }

    @Override
    public void init() {
        if(initialized) return;
        super.init();
        ensureFilter();
        overlayFilter.init();
        initialized = true;
    }

    public void setPipInfo(EffectProperty v) {
        // A changed value is cloned and pushed to the group. If the clone fails, the old object
        // stays. In every case copyFrom then copies v into whatever object pipInfo holds.
        if (!pipInfo.equals(v)) {
            try {
                pipInfo = (EffectProperty) v.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            ensureFilter();
            if(overlayFilter != null) {
                overlayFilter.setEffect(pipInfo);
                overlayFilter.onOutputSizeChanged(width, height);
            }
        }
        pipInfo.copyFrom(v);
    }
    public void setItemInfo(ImageAdjustment mTextItemInfo) {
        // Unlike setPipInfo, nothing is copied when the values are equal.
        if (!itemInfo.equals(mTextItemInfo)) {
            try {
                itemInfo = (ImageAdjustment) mTextItemInfo.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            ensureFilter();
            if (overlayFilter != null) {
                overlayFilter.updateConfig(context, itemInfo);
                overlayFilter.onOutputSizeChanged(width, height);
            }
        }
    }
    /**
     * The frame time is forwarded only once the group exists.
     */
    public void setTimestamp(long us) {
        if (overlayFilter != null) {
            overlayFilter.updateFrameTime(us);
        }
    }

    @Override
    public void release() {
        super.release();
        if(overlayFilter != null) {
            overlayFilter.destroy();
            overlayFilter = null;
        }
    }
}
