/*
 * GL filter that owns a BlendFilter and routes drawing through it: the filter is created and
 * initialized on the first size change to a new size. renderFrame and renderWithoutTexture then
 * set the output frame buffer and the media property with an opacity, and draw the shared quad
 * buffers. Its own draw does nothing but return true. The render methods therefore need
 * onOutputSizeChanged to have run with a new size first, or filter is still null.
 */
package render.effect;

import android.content.Context;

import app.crop2.MediaProperty;
import app.filter.blend.BlendFilter;
import app.gl.GlBuffers;

import app.filter.GLFilter;

public class FilterRenderer extends GLFilter {
    private BlendFilter filter;

    public FilterRenderer(Context context) {
        super(context);
    }

    @Override
    public boolean draw(int textureId, int frameBufferId) {
        return true;
    }

    private void initFilter() {
        // Guard so repeated size changes reuse one filter instead of building another.
        if (filter != null) return;

        filter = new BlendFilter(context);
        filter.init();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        // An unchanged size skips both the base class update and filter setup.
        if (this.width == width && this.height == height) return;

        super.onOutputSizeChanged(width, height);
        initFilter();
        if (filter != null) {
            filter.onOutputSizeChanged(width, height);
        }
    }

    public void renderFrame(int outputFrameBufferId, float opacity, MediaProperty mp, int texId) {
        filter.setOutputFrameBuffer(outputFrameBufferId);
        // Opacity travels with the media property; renderWithoutTexture always passes 1.
        filter.setMediaProperty(mp, opacity);
        filter.onDraw(texId, GlBuffers.vertexBuffer, GlBuffers.textureBuffer);
    }

    // Draws without an input texture.
    public void renderWithoutTexture(int outputFrameBufferId, MediaProperty mp) {
        filter.setOutputFrameBuffer(outputFrameBufferId);
        filter.setMediaProperty(mp, 1.f);
        filter.onDraw(-1, GlBuffers.vertexBuffer, GlBuffers.textureBuffer);
    }

    @Override
    public void release() {
        super.release();
        if (filter != null) {
            filter.destroy();
        }
    }
}
