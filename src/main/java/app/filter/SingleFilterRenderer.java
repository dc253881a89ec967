package app.filter;

import android.content.Context;

import app.filter2.ImageOverlayFilter;
import app.image.QuadBuffers;
import jp.co.cyberagent.android.gpuimage.entity.ItemConfig;

/**
 * Draws an item group's background into a framebuffer through an ImageOverlayFilter; the config's
 * type picks the fill (colours, the blurred source texture, or an image).
 */
public class SingleFilterRenderer {
    private final ImageOverlayFilter filter;

    public SingleFilterRenderer(Context context) {
        filter = new ImageOverlayFilter(context);
        filter.init();
    }

    public void setOutputSize(int width, int height) {
        filter.onOutputSizeChanged(width, height);
    }

    /** Fills the framebuffer from the config, using textureId as the source of a blurred fill. */
    public void applyFilter(int framebufferId, float aspectRatio, ItemConfig config, int textureId) {
        filter.setOutputFrameBuffer(framebufferId);
        filter.applyEntity(config, aspectRatio);
        filter.onDraw(textureId, QuadBuffers.vertexBuffer, QuadBuffers.textureBuffer);
    }

    /** Fills the framebuffer from the config alone, at the output's own aspect ratio. */
    public void applyConfig(int framebufferId, ItemConfig config) {
        applyFilter(framebufferId, filter.getOutputWidth() * 1.0f / filter.getOutputHeight(), config, -1);
    }

    public void release() {
        filter.destroy();
    }
}
