/*
 * Null-tolerant helpers that release frame buffers and filters and clear a frame buffer to a
 * color.
 */
package app.image;

import android.graphics.Color;
import android.opengl.GLES20;

import filter.BaseFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class GlUtils {

    public static void release(FrameBuffer texture) {
        if (texture != null) {
            texture.release();
        }
    }

    public static void clearWith(FrameBuffer texture, int barColor) {
        if (texture == null) return;
        // The target framebuffer stays bound after the clear, so later draws go to it until
        // another bind.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, texture.getFramebufferId());
        // Channels are 0–255 ints scaled to GL's 0–1 floats, e.g. red 255 becomes 1.0 and 51
        // becomes 0.2.
        GLES20.glClearColor(
                Color.red(barColor) / 255f,
                Color.green(barColor) / 255f,
                Color.blue(barColor) / 255f,
                Color.alpha(barColor) / 255f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }

    public static void clearDefault(FrameBuffer texture) {
        clearWith(texture, 0xFF242424);
    }

    public static void clearTransparent(FrameBuffer texture) {
        // A color of 0 has every channel zero, so the buffer clears to fully transparent black.
        clearWith(texture, 0);
    }

    public static void releaseQuietly(BaseFilter filter2) {
        if (filter2 != null) {
            filter2.release();
        }
    }

    public static void destroyFilter(GPUImageFilter filter2) {
        if (filter2 != null) {
            filter2.destroy();
        }
    }
}
