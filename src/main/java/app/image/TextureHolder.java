/*
 * Tracks one OpenGL texture and its size, uploading bitmaps into it and deleting it through
 * OpenGlUtils.
 */
package app.image;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

public class TextureHolder {

    /**
     * Marks "no texture"; it is the starting id and is restored after every delete.
     */
    public static final int INVALID_ID = -1;
    int width;
    int height;
    int textureId = INVALID_ID;

    public int getHeight() {
        return height;
    }

    public int getTextureId() {
        return textureId;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Needs a real id and a positive size, so a fresh holder stays invalid until an upload
     * succeeds.
     */
    public boolean isValid() {
        return textureId != INVALID_ID && width > 0 && height > 0;
    }

    public void release() {
        deleteTexture();
    }

    void deleteTexture() {
        OpenGlUtils.deleteTexture(textureId);
        // Resetting the id keeps a later upload from passing a deleted texture name back to
        // loadTexture.
        textureId = INVALID_ID;
    }

    public void update(Bitmap bitmap) {
        // Passes recycle as false, so the bitmap stays with the caller.
        upload(bitmap, false);
    }

    /**
     * A size change deletes the old texture, so OpenGlUtils.loadTexture gets INVALID_ID. Same-size bitmaps pass the
     * existing id back in.
     */
    public void upload(Bitmap bitmap, boolean recycle) {
        if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
            deleteTexture();
        }
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        textureId = OpenGlUtils.loadTexture(bitmap, textureId, recycle);
    }

    @Override
    public String toString() {
        return "TextureInfo{mWidth=" + width + ", mHeight=" + height + ", mTexId=" + textureId + '}';
    }
}
