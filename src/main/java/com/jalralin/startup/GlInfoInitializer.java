/*
 * Reads the GPU renderer name, maximum texture size and maximum viewport dimension through a
 * throwaway 1x1 offscreen PixelBuffer, then saves them to AppPrefs and GraphicsConfigStore.
 * checkAndQueryGlInfo is the entry point and runs the query only while AppPrefs.getName returns an
 * empty value. Any throwable is printed and swallowed so startup goes on, and the offscreen
 * context is destroyed in a finally block either way.
 */
package com.jalralin.startup;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;

import app.export.AppPrefs;
import app.graphicsconfig.GraphicsConfigStore;
import app.util.AppLog;

import java.util.Arrays;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.PixelBuffer;

import strings.StringDecoder;

class GlInfoInitializer {
    private static final String LOG_TAG = StringDecoder.decode("", "");
    /**
     * Single-element out-arrays for glGetIntegerv, which writes index 0; being static, all
     * instances share them and they keep the last values read.
     */
    private static final int[] maxTextureSize = new int[1];
    private static final int[] maxViewportDims = new int[1];
    private final Context mContext;

    GlInfoInitializer(Context context) {
        this.mContext = context;
    }

    /**
     * No-op renderer for the PixelBuffer; nothing is drawn, and the context serves only the glGet
     * queries.
     */
    private static class EmptyRenderer implements GLSurfaceView.Renderer {

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {

        }

        @Override
        public void onDrawFrame(GL10 gl) {
        }
    }

    /**
     * Tolerates null and swallows any throwable from destroy, so cleanup in the finally block
     * cannot throw over the query's outcome.
     */
    private void releaseGlContext(PixelBuffer glContext) {
        try {
            if (glContext != null) {
                glContext.destroy();
            }
        } catch (Throwable throwable) {
        }
    }

    // Reads the GPU renderer and size limits through a 1x1 offscreen context and stores them
    private void queryGlInfo() {
        final long startTime = System.currentTimeMillis();
        PixelBuffer glContext = null;
        try {
            glContext = new PixelBuffer(EGL10.EGL_NO_CONTEXT, 1, 1);
            glContext.setRenderer(new EmptyRenderer());
            final String vendore = GLES20.glGetString(GLES20.GL_RENDERER);
            GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
            GLES20.glGetIntegerv(GLES20.GL_MAX_VIEWPORT_DIMS, maxViewportDims, 0);
            // TextUtils.isEmpty also covers a null from glGetString, so the stored name is left
            // untouched; both integers are stored unconditionally.
            if (!TextUtils.isEmpty(vendore)) {
                AppPrefs.setFontName(mContext, vendore);
            }
            AppPrefs.setFrameRate(mContext, maxTextureSize[0]);
            AppPrefs.setSelectedTabIndex(mContext, maxViewportDims[0]);
            GraphicsConfigStore.setMaxTextureSize(mContext, maxTextureSize[0]);
            GraphicsConfigStore.setMaxViewportDims(mContext, maxViewportDims[0]);
            AppLog.debug(LOG_TAG, StringDecoder.decode("", "") + vendore + StringDecoder.decode("", "") + Arrays.toString(maxTextureSize) +
                    StringDecoder.decode("", "") + Arrays.toString(maxViewportDims));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            releaseGlContext(glContext);
        }
        // Runs after the finally block, so the elapsed time includes the release and is logged
        // even when the query failed.
        AppLog.debug(LOG_TAG, StringDecoder.decode("", "") + (System.currentTimeMillis() - startTime));
    }

    void checkAndQueryGlInfo() {
        if (!TextUtils.isEmpty(AppPrefs.getName(mContext))) {
            return;
        }
        queryGlInfo();
    }
}
