/*
 * Reads the GPU renderer name, maximum texture size and maximum viewport size once through an
 * off-screen 1×1 GL context, and saves them to AppPreferences and GraphicsConfigStore. prefetch
 * skips the query once a model string is stored. An empty renderer string is never stored, so a
 * device that reports none is queried again on every call. The context is released in finally, and
 * any failure is printed rather than thrown.
 */
package com.jalralin.startup;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;

import app.settings.AppPreferences;

import app.graphicsconfig.GraphicsConfigStore;

import app.util.Logger;

import java.util.Arrays;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.PixelBuffer;

 class GpuInfoPrefetcher {
    private final Context context;

    GpuInfoPrefetcher(Context context) {
        this.context = context;
    }

    void prefetch() {
        if (!TextUtils.isEmpty(AppPreferences.getGpuModel(context))) {
            return;
        }
        prefetchGpuInfo();
    }

    /**
     * Static buffers shared by all instances; the viewport query returns two values, width and
     * height.
     */
    private static final int[]  textureSize = new int[1];
    private static final int[]  viewportDims = new int[2];

    /**
     * Handed to the pixel buffer; it draws nothing, since only the GL queries below matter here.
     */
    private static class EmptyRenderer implements GLSurfaceView.Renderer {

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) { }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) { }

        @Override
        public void onDrawFrame(GL10 gl) { }
    }

    private void prefetchGpuInfo() {
        final long start = System.currentTimeMillis();
        PixelBuffer eglContext = null;
        try {
            // The GL queries below run against the context created for this 1×1 pixel buffer;
            // EGL_NO_CONTEXT means it shares no objects with another context.
            eglContext = new PixelBuffer(EGL10.EGL_NO_CONTEXT, 1, 1);
            eglContext.setRenderer(new EmptyRenderer());

            String model = GLES20.glGetString(GLES20.GL_RENDERER);
            GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, textureSize, 0);
            GLES20.glGetIntegerv(GLES20.GL_MAX_VIEWPORT_DIMS, viewportDims, 0);
            if (!TextUtils.isEmpty(model)) {
                AppPreferences.setGpuModel(context, model);
            }

            AppPreferences.setMaxTextureSize(context, textureSize[0]);
            // Only index 0, the maximum viewport width, is stored; the height in viewportDims[1]
            // appears only in the log.
            AppPreferences.setMaxViewportDims(context, viewportDims[0]);

            GraphicsConfigStore.setMaxTextureSize(context, textureSize[0]);
            GraphicsConfigStore.setMaxViewportDims(context, viewportDims[0]);
            Logger.error("PrefetchGpuInfo", "Model:" + model +
                ", TextureSize:" + Arrays.toString(textureSize) +
                ", MaxViewportDims: " + Arrays.toString(viewportDims));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            releaseContext(eglContext);
        }

        // Elapsed time is measured after the context is released, so it includes teardown.
        Logger.error("PrefetchGpuInfo", "prefetch, elapsedMs: " + (System.currentTimeMillis() - start));
    }

    private void releaseContext(PixelBuffer eglContext) {
        if (eglContext != null) {
            try {
                // Errors while destroying are ignored, so cleanup never throws out of finally.
                eglContext.destroy();
            } catch (Throwable throwable) { }
        }
    }
}
