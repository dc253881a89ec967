/*
 * Static helpers over raw GLES 2.0 calls that report failure by logging and returning 0 or the
 * unchanged id rather than throwing. createFrameBuffer and loadTexture share setTextureParameters,
 * which acts on whichever texture is bound, so each of them binds its texture first. Every helper
 * needs a GL context that is current on the calling thread.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

/**
 * GL helpers: programs, textures from bitmaps, frame buffers with a texture, and error checks.
 */
public class OpenGlUtils {
    /**
     * Marks an id with no texture; loadTexture creates a new texture when it is given this value.
     */
    private static final int NO_TEXTURE = -1;
    private static final String TAG = "OpenGlUtils";

    /** Logs any pending GL error, with the operation that raised it. */
    public static void checkGlError(String op) {
        int error;
        // GL can hold several error flags at once, so the loop drains them until GL_NO_ERROR
        // instead of reading only one.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError " + error);
        }
    }

    /** Deletes the texture, if it is one. */
    public static void deleteTexture(int textureId) {
        // Id 0 passes through to glDeleteTextures, which silently ignores it.
        if (textureId != NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }
    }

    /**
     * Creates a frame buffer with an RGBA texture of the given size attached as its color.
     * Returns {frame buffer id, texture id}.
     */
    public static int[] createFrameBuffer(int width, int height, boolean nearest) {
        int[] frameBuffers = new int[1];
        int[] textures = new int[1];
        GLES20.glGenFramebuffers(1, frameBuffers, 0);
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        // Null data allocates storage of the given size with undefined contents.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        // Linear or nearest filtering without mipmaps, plus clamped edges, keeps a texture of any
        // size complete under GLES 2.0.
        setTextureParameters(nearest ? GLES20.GL_NEAREST : GLES20.GL_LINEAR);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, textures[0], 0);
        // Both bindings are reset to 0 so that the new objects are not left bound for later calls.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return new int[]{frameBuffers[0], textures[0]};
    }

    public static int loadTexture(Bitmap bitmap, int textureId) {
        return loadTexture(bitmap, textureId, false);
    }

    /**
     * Uploads the bitmap into the given texture, or into a new one when the id is NO_TEXTURE, and
     * returns the texture id; with recycle the bitmap is recycled afterwards.
     */
    public static int loadTexture(Bitmap bitmap, int textureId, boolean recycle) {
        if (bitmap == null || bitmap.isRecycled()) {
            // A null or recycled bitmap changes nothing and returns the id as passed, which can be
            // NO_TEXTURE.
            return textureId;
        }
        if (textureId == NO_TEXTURE) {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            setTextureParameters(GLES20.GL_LINEAR);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            textureId = textures[0];
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            // texSubImage2D only overwrites existing storage, so the bitmap must fit within the
            // texture's size.
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
        }
        if (recycle) {
            bitmap.recycle();
        }
        return textureId;
    }

    /** Compiles and links the two shaders; returns 0 when either fails. */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            return 0;
        }
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (fragmentShader == 0) {
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // Attached shaders are only flagged for deletion here; GL frees them together with the
        // program.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A failed shader is deleted and 0 is returned, the same value that createProgram treats
        // as failure.
        if (status[0] == 0) {
            Log.e(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    private static void setTextureParameters(int filter) {
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, filter);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, filter);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }
}
