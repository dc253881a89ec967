/*
 * Animates a wipe by sliding a texture across the item. The in or out animation type (8 to 11)
 * selects a drawable resource. That resource is decoded once into a bitmap cache shared by all
 * instances, and uploaded once per GL thread into a shared texture-id cache. Each step loads the
 * bitmap and then does one of two things: it resizes the destination rect around clipRect, or,
 * with a custom matrix, it builds textureMatrix from a stretch and a translation. getEffectType
 * returns the texture id, or -1 when no resource or valid bitmap is loaded.
 */
package animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import app.util.BitmapUtils;
import app.util.MatrixUtils;

import textures.TextureIds;

import java.util.HashMap;

/**
 * An animator that slides a texture across the item's bounds.
 */
public class TextureAnimator extends DirectionalAnimator {
    /**
     * Decoded bitmaps keyed by resource id, shared across instances and read and written under the
     * class lock in loadBitmap.
     */
    private static HashMap<Integer, Bitmap> bitmapCache = new HashMap<>(4);
    /**
     * GL texture names keyed by resource id. The map is emptied whenever getEffectType runs on a
     * different thread than the previous call.
     */
    private static HashMap<Integer, Integer> textureIdCache = new HashMap<>(4);
    /**
     * Id of the thread behind the most recent getEffectType call; -1 before the first call.
     */
    private static long lastThreadId = -1;
    private Bitmap bitmap;
    private Context context;
    /**
     * -1 until a positive resource is requested; getEffectType returns -1 in that state.
     */
    private int resourceId = -1;
    private float[] scaleMatrix, translateMatrix, spareMatrix;

    public TextureAnimator() {
        scaleMatrix = new float[16];
        translateMatrix = new float[16];
        spareMatrix = new float[16];
    }

    /**
     * Creates a texture and uploads the bitmap with mipmaps, trilinear minification and edge
     * clamping, then unbinds the 2D target. It needs a current GL context on the calling thread.
     */
    private static int uploadTexture(Bitmap bitmap) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        return textures[0];
    }

    /**
     * Unknown in-types yield 0, which loadBitmap ignores because it only accepts positive ids.
     */
    private int getForwardResource() {
        int resource = 0;
        switch(item.inAnimationType) {
            case 8:
                resource = TextureIds.wipeRight;
                break;
            case 9:
                resource = TextureIds.wipeLeft;
                break;
            case 10:
                resource = TextureIds.wipeDown;
                break;
            case 11:
                resource = TextureIds.wipeUp;
        }
        return resource;
    }

    /**
     * Each out-type maps to the opposite direction of its forward resource; for example, type 8
     * wipes right on entry and left on exit.
     */
    private int getReverseResource() {
        int resource = 0;
        switch(item.outAnimationType) {
            case 8:
                resource = TextureIds.wipeLeft;
                break;
            case 9:
                resource = TextureIds.wipeRight;
                break;
            case 10:
                resource = TextureIds.wipeUp;
                break;
            case 11:
                resource = TextureIds.wipeDown;
        }
        return resource;
    }

    /**
     * Stretches by 7/3 along the wipe axis: x for types 8 and 9, y for 10 and 11. Other types
     * leave scaleMatrix at identity. The 7/3 matches the rect path, whose rect spans the clip size
     * plus 4/3 of it.
     */
    private void applyFlip(int direction) {
        float scale = 7.0f/3.0f;
        MatrixUtils.setIdentity(scaleMatrix);
        switch(direction) {
            default: break;
            case 8:
            case 9:
                MatrixUtils.scale(scaleMatrix, scale, 1, 1);
                break;
            case 10:
            case 11:
                MatrixUtils.scale(scaleMatrix, 1, scale, 1);
                break;
        }
    }

    private void loadBitmap(int resource) {
        // The method reloads only when the resource changed or the held bitmap is invalid. If
        // decoding fails, nothing is cached and bitmap stays invalid while resourceId already
        // names the new resource, so the next step retries.
        if(resource > 0 && (resourceId != resource || !BitmapUtils.isValid(bitmap))) {
            resourceId = resource;

            // The lookup, decode and put happen under one class-wide lock, so instances do not
            // decode the same resource into the cache twice.
            synchronized(TextureAnimator.class) {
                bitmap = bitmapCache.get(resource);
                if(!BitmapUtils.isValid(bitmap)) {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), resource);
                    if(!BitmapUtils.isValid(bitmap)) return;
                    bitmapCache.put(resource, bitmap);
                }
            }
        }
    }

    @Override
    public int getEffectType() {
        if(resourceId == -1 || !BitmapUtils.isValid(bitmap)) return -1;
        long id = Thread.currentThread().getId();

        // texture ids are only valid on the GL thread that created them
        if(id != lastThreadId) {
            // A new thread starts with an empty map, so every bitmap is uploaded again on its
            // first use there.
            textureIdCache.clear();
            lastThreadId = id;
        }

        Integer cached = textureIdCache.get(resourceId);
        if(cached != null) return cached;
        Integer textureId = uploadTexture(bitmap);
        if(textureId == -1) return -1;
        textureIdCache.put(resourceId, textureId);
        return textureId;
    }

    @Override
    public void reset() {
        super.reset();
        // Clearing the bitmap makes the next step fetch it again through loadBitmap; resourceId is
        // kept.
        this.bitmap = null;
    }

    /**
     * Without a custom matrix, rect spans clipRect plus 4/3 of its size and slides along the axis.
     * For type 8 at value 0 the rect is [left-4w/3, right]; at value 1 it is [left, right+4w/3].
     * With a custom matrix, the translation is 8/3*(value-0.5), running from -4/3 to +4/3.
     */
    private void applySlideTransform(float value, int direction) {
        if(hasCustomMatrix) {
            // Only the matrix path reads these matrices, so only that path resets them.
            MatrixUtils.setIdentity(translateMatrix);
            MatrixUtils.setIdentity(spareMatrix);
        }

        switch(direction) {
            case 8: {
                if(!hasCustomMatrix) rect.set(clipRect.left - clipRect.width() * 4.0f / 3.0f * (1.0f - value),
                        clipRect.top, clipRect.right + clipRect.width() * 4.0f / 3.0f * value,
                        clipRect.bottom
                );
                else MatrixUtils.translate(translateMatrix, 8.0f / 3.0f * (value - 0.5f), 0, 0);
            } break;
            case 9: {
                if(!hasCustomMatrix) rect.set(clipRect.left - clipRect.width() * 4.0f / 3.0f * value,
                        clipRect.top, clipRect.right + clipRect.width() * 4.0f / 3.0f * (1.0f - value),
                        clipRect.bottom
                );
                else MatrixUtils.translate(translateMatrix, 8.0f / 3.0f * (0.5f - value), 0, 0);
            } break;
            case 10: {
                if(!hasCustomMatrix) rect.set(clipRect.left, clipRect.top - clipRect.height() * 4.0f / 3.0f * (1.0f - value),
                        clipRect.right, clipRect.bottom + clipRect.height() * 4.0f / 3.0f * value
                );
                else MatrixUtils.translate(translateMatrix, 0, 8.0f / 3.0f * (0.5f - value), 0);
            } break;
            case 11: {
                if(!hasCustomMatrix) rect.set(clipRect.left, clipRect.top - clipRect.height() * 4.0f / 3.0f * value,
                        clipRect.right, clipRect.bottom + clipRect.height() * 4.0f / 3.0f * (1.0f - value)
                );
                else MatrixUtils.translate(translateMatrix, 0, 8.0f / 3.0f * (value - 0.5f), 0);
            } break;
        }

        if(hasCustomMatrix) {
            // textureMatrix = translate × scale, so the flip stretch applies before the shift.
            android.opengl.Matrix.multiplyMM(textureMatrix, 0, translateMatrix, 0, scaleMatrix, 0);
        }
    }

    @Override
    public void applyForward() {
        loadBitmap(getForwardResource());
        // The stretch is needed only on the matrix path, because the rect path already builds the
        // 7/3 size into rect.
        if(hasCustomMatrix) applyFlip(item.inAnimationType);
        applySlideTransform(progress, item.inAnimationType);
    }

    @Override
    public void applyReverse() {
        loadBitmap(getReverseResource());
        if(hasCustomMatrix) applyFlip(item.outAnimationType);
        applySlideTransform(progress, item.outAnimationType);
    }

    /**
     * Must be set before any step that decodes a resource, because loadBitmap reads the resources
     * from this context.
     */
    public void setContext(Context context) {
        this.context = context;
    }

}
