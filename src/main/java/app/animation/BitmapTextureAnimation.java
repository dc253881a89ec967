/*
 * Animates an icon that slides across its bounds in one of four directions (types 8 to 11),
 * decoding the icon from a drawable resource and, on the GL path, uploading it as a texture. Each
 * frame, applyForward or applyReverse picks the resource for the intro or outro type and loads it.
 * It then builds either stretched outBounds or a texture matrix made of a scale followed by a
 * translation. Decoded bitmaps are shared across instances in a static map under the class lock,
 * while texture handles are shared per thread and dropped when a different thread asks for one.
 */
package app.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import app.graphics.gl.MaskIcons;
import app.util.ImageUtils;
import app.util.MatrixUtil;

import java.util.HashMap;

public class BitmapTextureAnimation extends DirectionalAnimation {

    /**
     * Shared by all instances and keyed by drawable resource id; read and written only inside the
     * class-level lock in loadBitmap.
     */
    private static HashMap<Integer, Bitmap> bitmapCache = new HashMap<>(4);
    /**
     * Maps resource id to GL texture handle; holds handles only for the thread recorded in
     * cachedThreadId.
     */
    private static HashMap<Integer, Integer> textureIdCache = new HashMap<>(4);
    private static long cachedThreadId = -1;

    /**
     * Uploads the bitmap to a new 2D texture with mipmaps, trilinear minification and edge
     * clamping, then unbinds the 2D target; texture unit 0 stays active afterward.
     */
    private static int createTexture(Bitmap bitmap) {
        int[] handles = new int[1];
        GLES20.glGenTextures(1, handles, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, handles[0]);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return handles[0];
    }

    private Context context;
    /**
     * -1 means no icon has been chosen yet; getTextureId returns -1 until loadBitmap records a
     * positive id.
     */
    private int resourceId = -1;
    private Bitmap bitmap;
    /**
     * Scratch 4x4 matrices reused every frame; textureMatrix is set to translateMatrix times
     * scaleMatrix.
     */
    private float[] scaleMatrix = new float[16];
    private float[] translateMatrix = new float[16];
    private float[] tempMatrix = new float[16];

    /**
     * Must be set before the first frame that loads an icon, since loadBitmap decodes through
     * context.getResources().
     */
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public int getTextureId() {
        // With no resource yet, or a failed or invalid decode, this reports -1 instead of
        // uploading anything.
        if (resourceId == -1 || !ImageUtils.isBitmapValid(bitmap)) {
            return -1;
        }
        // Cached texture handles belong to one thread; start over when the thread changes.
        long id = Thread.currentThread().getId();
        if (id != cachedThreadId) {
            textureIdCache.clear();
            cachedThreadId = id;
        }
        Integer handle = textureIdCache.get(resourceId);
        if (handle != null) {
            return handle;
        }
        handle = createTexture(bitmap);
        if (handle == -1) {
            return -1;
        }
        textureIdCache.put(resourceId, handle);
        return handle;
    }

    @Override
    public void release() {
        super.release();
        bitmap = null;
    }

    @Override
    void applyForward() {
        // A type outside 8 to 11 resolves to 0, which loadBitmap ignores, so the previous bitmap
        // stays. Scale must be set before applyMotion, because applyMotion multiplies by
        // scaleMatrix.
        loadBitmap(resolveStartTextureId());
        if (useGl) {
            applyScale(params.introType);
        }
        applyMotion(fraction, params.introType);
    }

    @Override
    void applyReverse() {
        loadBitmap(resolveEndTextureId());
        if (useGl) {
            applyScale(params.outroType);
        }
        applyMotion(fraction, params.outroType);
    }

    /**
     * Returns early when the same valid bitmap is already held. Otherwise it records the id first,
     * so a failed decode leaves resourceId set with an invalid bitmap, which getTextureId turns
     * into -1. The class lock stops instances from decoding or inserting into the shared cache at
     * the same time.
     */
    private void loadBitmap(int resourceId) {
        if (resourceId <= 0) {
            return;
        }
        if (this.resourceId == resourceId && ImageUtils.isBitmapValid(bitmap)) {
            return;
        }
        this.resourceId = resourceId;
        synchronized (BitmapTextureAnimation.class) {
            bitmap = bitmapCache.get(resourceId);
            if (ImageUtils.isBitmapValid(bitmap)) {
                return;
            }
            bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
            if (!ImageUtils.isBitmapValid(bitmap)) {
                return;
            }
            bitmapCache.put(resourceId, bitmap);
        }
    }

    /**
     * The non-GL path widens outBounds by 4/3 of the size on one side. For type 8 with width 300:
     * at fraction 0, left is bounds.left-400 and right is bounds.right; at fraction 1, left is
     * bounds.left and right is bounds.right+400. The rect therefore always spans 700, which is 7/3
     * of the width. The GL path translates by (fraction-0.5)*8/3, from -4/3 to +4/3, matching the
     * 7/3 stretch set by applyScale.
     */
    private void applyMotion(float fraction, int direction) {
        if (useGl) {
            MatrixUtil.setIdentity(translateMatrix);
            MatrixUtil.setIdentity(tempMatrix);
        }
        switch (direction) {
            case 8: {
                if (!useGl) {
                    float left = bounds.left - bounds.width() * 4f / 3f * (1f - fraction);
                    float right = bounds.right + bounds.width() * 4f / 3f * fraction;
                    outBounds.set(left, bounds.top, right, bounds.bottom);
                } else {
                    MatrixUtil.translate(translateMatrix, (fraction - 0.5f) * 2.6666667f, 0f, 0f);
                }
                break;
            }

            // Type 9 mirrors type 8: the extra width starts on the right and ends on the left, and
            // the GL offset runs from +4/3 to -4/3.
            case 9: {
                if (!useGl) {
                    float left = bounds.left - bounds.width() * 4f / 3f * fraction;
                    float right = bounds.right + bounds.width() * 4f / 3f * (1f - fraction);
                    outBounds.set(left, bounds.top, right, bounds.bottom);
                } else {
                    MatrixUtil.translate(translateMatrix, (0.5f - fraction) * 2.6666667f, 0f, 0f);
                }
                break;
            }

            // These are the vertical counterparts. Type 10 extends the top at fraction 0 and the
            // bottom at fraction 1, and its GL y offset goes from +4/3 to -4/3; type 11 reverses
            // both.
            case 10: {
                if (!useGl) {
                    float top = bounds.top - bounds.height() * 4f / 3f * (1f - fraction);
                    float bottom = bounds.bottom + bounds.height() * 4f / 3f * fraction;
                    outBounds.set(bounds.left, top, bounds.right, bottom);
                } else {
                    MatrixUtil.translate(translateMatrix, 0f, (0.5f - fraction) * 2.6666667f, 0f);
                }
                break;
            }

            case 11: {
                if (!useGl) {
                    float top = bounds.top - bounds.height() * 4f / 3f * fraction;
                    float bottom = bounds.bottom + bounds.height() * 4f / 3f * (1f - fraction);
                    outBounds.set(bounds.left, top, bounds.right, bottom);
                } else {
                    MatrixUtil.translate(translateMatrix, 0f, (fraction - 0.5f) * 2.6666667f, 0f);
                }
                break;
            }
        }
        if (useGl) {
            // The product is translate times scale, so the stretch is applied to a coordinate
            // before the shift.
            Matrix.multiplyMM(textureMatrix, 0, translateMatrix, 0, scaleMatrix, 0);
        }
    }

    /**
     * Intro and outro pair each direction with different icon slots; for example, intro 8 uses
     * slot 2 and outro 8 uses slot 3. A result of 0 means no icon.
     */
    private int resolveStartTextureId() {
        switch (params.introType) {
            case 8:
                return MaskIcons.iconResSlot2;
            case 9:
                return MaskIcons.iconResSlot3;
            case 10:
                return MaskIcons.iconResSlot4;
            case 11:
                return MaskIcons.iconResSlot1;
            default:
                return 0;
        }
    }

    private int resolveEndTextureId() {
        switch (params.outroType) {
            case 8:
                return MaskIcons.iconResSlot3;
            case 9:
                return MaskIcons.iconResSlot2;
            case 10:
                return MaskIcons.iconResSlot1;
            case 11:
                return MaskIcons.iconResSlot4;
            default:
                return 0;
        }
    }

    /**
     * Cases fall through in pairs: 8 and 9 stretch x by 7/3, 10 and 11 stretch y. Any other type
     * leaves scaleMatrix as identity.
     */
    private void applyScale(int direction) {
        MatrixUtil.setIdentity(scaleMatrix);
        switch (direction) {
            case 8:

            case 9:
                MatrixUtil.scale(scaleMatrix, 7f / 3f, 1f, 1f); break;

            case 10:

            case 11:
                MatrixUtil.scale(scaleMatrix, 1f, 7f / 3f, 1f); break;


        }

    }
}
