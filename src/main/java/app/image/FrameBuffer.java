/*
 * Pairs one GL framebuffer with its colour texture, created by init at a given size and deleted by
 * destroy. Callers bind it to render into it, with the viewport set to its size, and unbind to
 * return to the default framebuffer. release hands the object back to the TextureCache given at
 * init, first snapshotting its pixels through BitmapSaver when that is enabled. matches lets a
 * pooled buffer be picked again for an identical size, and the -1 ids and initialized flag track
 * whether the GL objects exist.
 */
package app.image;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

import app.bitmap.BitmapSaver;

import java.nio.IntBuffer;

import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

import strings.StringDecoder;

public class FrameBuffer {

    /**
     * A single process-wide instance; it stays uninitialized until init is called on it.
     */
    public static FrameBuffer shared = new FrameBuffer();

    /**
     * One-element arrays because the GL delete calls take an array of names.
     */
    private int[] textureIds;
    private int[] framebufferIds;
    private boolean initialized;
    private TextureCache listener;
    int width, height;

    public FrameBuffer() {
        initialized = false;
        textureIds = new int[1];
        framebufferIds = new int[1];
        width = -1;
        height = -1;
        textureIds[0] = -1;
        framebufferIds[0] = -1;
    }

    public void bind() {
        if (!initialized) {
            return;
        }
        // Binding is skipped when the id no longer names a framebuffer, which leaves the current
        // binding and viewport unchanged.
        if (GLES20.glIsFramebuffer(framebufferIds[0])) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[0]);
            GLES20.glViewport(0, 0, width, height);
        }
    }

    /**
     * Without a cache from init this only takes the optional snapshot; destroy nulls the listener,
     * so a destroyed buffer is never returned to the pool.
     */
    public void release() {
        if (BitmapSaver.isEnabled()) {
            BitmapSaver.saveBitmap(toBitmap());
        }
        if (listener != null) {
            listener.put(this);
        }
    }

    boolean matches(int width, int height) {
        return initialized && width == this.width && this.height == height;
    }

    /**
     * Four bytes per RGBA pixel, so a 1920x1080 buffer reports 8,294,400.
     */
    public int getByteSize() {
        return width * height * 4;
    }

    public int getFramebufferId() {
        return framebufferIds[0];
    }

    public int getHeight() {
        return height;
    }

    public int getTextureId() {
        return textureIds[0];
    }

    public int getWidth() {
        return width;
    }

    public IntBuffer readPixels() {
        bind();
        // Each int holds one pixel's four RGBA bytes, so width*height ints cover the whole image.
        IntBuffer mPixelsBuffer = IntBuffer.allocate(width * height);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, mPixelsBuffer);
        // Resets position to zero so the caller reads the buffer from its start.
        mPixelsBuffer.clear();
        unbind();
        return mPixelsBuffer;
    }

    public Bitmap toBitmap() {
        IntBuffer pixelBuffer = readPixels();
        if (pixelBuffer == null) {
            Log.w(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            return null;
        }
        Bitmap pixelBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The bytes are copied without conversion into the ARGB_8888 bitmap.
        pixelBmp.copyPixelsFromBuffer(pixelBuffer);

        return pixelBmp;
    }

    public void init(TextureCache listener, int width, int height) {
        // As used here, the helper's result has the framebuffer id at index 0 and the texture id
        // at index 1.
        int[] textureAndFrameBuffer = OpenGlUtils.createFrameBuffer(width, height, false);
        framebufferIds[0] = textureAndFrameBuffer[0];
        textureIds[0] = textureAndFrameBuffer[1];
        initialized = true;
        this.width = width;
        this.height = height;
        this.listener = listener;
    }

    public boolean isValid() {
        return initialized && width > 0 && height > 0 && textureIds[0] != -1 && framebufferIds[0] != -1;
    }

    public void destroy() {
        // Returns early so that a second destroy does not delete the names again.
        if (!initialized) {
            return;
        }
        initialized = false;
        GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
        GLES20.glDeleteFramebuffers(framebufferIds.length, framebufferIds, 0);
        listener = null;
        // Resetting to -1 keeps isValid false until init runs again.
        textureIds[0] = -1;
        framebufferIds[0] = -1;
    }

    public void unbind() {
        if (!initialized) {
            return;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    @Override
    public String toString() {
        // Joins the identity hash in hex with the width and height, then closes with a brace.
        return StringDecoder.decode("", "") + Integer.toHexString(hashCode()) + StringDecoder.decode("", "") + width + StringDecoder.decode("", "") + height + '}';
    }
}
