/*
 * Wraps a texture created elsewhere so it can be passed where a FrameBuffer is expected, without
 * allocating GL objects of its own. It never matches a cache lookup and does nothing on release.
 * On destroy it deletes the texture only when constructed as its owner.
 */
package app.image;

import android.opengl.GLES20;

public class ExternalFrameBuffer extends FrameBuffer {
    private int textureId;
    private boolean ownsTexture;

    public ExternalFrameBuffer(int textureId, boolean ownsTexture) {
        this.textureId = textureId;
        this.ownsTexture = ownsTexture;
    }

    @Override
    public void release() {
    }

    @Override
    boolean matches(int width, int height) {
        return false;// always create new frame buffer
    }

    @Override
    public int getTextureId() {
        return textureId;
    }

    /**
     * Only records the size; the inherited initialized flag stays false, so inherited bind and
     * unbind do nothing.
     */
    @Override
    public void init(TextureCache listener, int w, int h) {
        width = w;
        height = h;
    }

    @Override
    public boolean isValid() {
        return this.textureId != -1;
    }

    @Override
    public void destroy() {
        if (ownsTexture) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }
    }
}
