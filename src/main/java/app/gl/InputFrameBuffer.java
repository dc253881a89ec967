package app.gl;

import android.opengl.GLES20;

/**
 * Wraps a texture that another renderer made, so it can be handed on as a frame buffer; it has
 * no GL frame buffer of its own and never goes back to a pool.
 */
public class InputFrameBuffer extends TextureFrameBuffer {
    private int textureId;
    private final boolean ownsTexture;

    public InputFrameBuffer(int textureId, boolean ownsTexture) {
        this.textureId = textureId;
        this.ownsTexture = ownsTexture;
    }

    @Override
    public void init(FrameBufferPool pool, int w, int h) {
        width = w;
        height = h;
    }

    @Override
    public int getTextureId() {
        return textureId;
    }

    @Override
    public boolean isValid() {
        return textureId != -1 && width > 0 && height > 0;
    }

    @Override
    public void recycle() {
        // The texture stays with its owner; nothing is pooled.
    }

    @Override
    public void release() {
        if (ownsTexture && textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }
        textureId = -1;
    }
}
