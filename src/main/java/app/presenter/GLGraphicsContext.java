/*
 * Process-wide holder of a GL renderer set up for GLES 2, drawing on demand and keeping its EGL
 * context on pause, with rendering done by ModelStoreBuilder over an image texture renderer.
 * getInstance creates it lazily with double-checked locking. release clears the singleton and
 * queues cleanup on the GL thread. That cleanup frees the texture renderer and the store's text
 * renderers, then hands the renderer's own release to a background task. captureFrame registers a
 * capture request and then asks for a redraw, so that a frame is drawn and captured.
 */
package app.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import app.util.Logger;
import app.util.ThreadUtils;
import app.util3.BackgroundRunner;

import com.jalralin.graphicproc.graphicsitems.GraphicItemStore;
import com.jalralin.mvp.presenter.CaptureRequest;
import com.jalralin.mvp.presenter.GLRenderer;

import androidx.core.util.Consumer;
import app.player.GLHelper;

import java.util.concurrent.Callable;

public class GLGraphicsContext {

    /**
     * volatile so the unlocked check in getInstance sees a fully constructed object.
     */
    private static volatile GLGraphicsContext instance;

    private final Context appContext;
    private final ImageTextureRenderer textureRenderer;
    private final GraphicItemStore itemManager;

    private final GLRenderer glRenderer;
    private GLHelper glHelper;

    private GLGraphicsContext(Context context) {
        // Keeps the application context, so the singleton does not hold on to an activity.
        this.appContext = context.getApplicationContext();
        itemManager = GraphicItemStore.getInstance(context);
        textureRenderer = new ImageTextureRenderer(appContext);
        glRenderer = new GLRenderer(this.appContext);
        glRenderer.setEGLContextClientVersion(2);
        // 8 bits each for red, green, blue and alpha, a 16-bit depth buffer and no stencil buffer.
        glRenderer.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        glRenderer.setRenderer(new ModelStoreBuilder(glRenderer, textureRenderer));
        // Frames are drawn only after requestRender, which captureFrame depends on.
        glRenderer.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        glRenderer.setPreserveEGLContextOnPause(true);
    }

    public static GLGraphicsContext getInstance(Context context) {
        if (null == instance) {
            synchronized (GLGraphicsContext.class) {
                if (instance == null) {
                    instance = new GLGraphicsContext(context);
                }
            }
        }
        return instance;
    }

    /**
     * Runs on the GL thread through queueEvent, so GL-side resources are freed on their own
     * thread.
     */
    private void releaseInternal() {
        textureRenderer.release();
        itemManager.destroyTextRenderers();
        releaseGlContext();
    }

    /**
     * The renderer's own release is posted first and then run as a background task, outside the
     * queued GL event that called this.
     */
    private void releaseGlContext() {
        final GLRenderer renderer = glRenderer;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                BackgroundRunner.runInBackground(new Callable<Boolean>() {

                    @Override
                    public Boolean call() {
                        if (renderer != null) {
                            renderer.release();
                        }
                        return true;
                    }
                }, "GLGraphicsContext");
            }
        };
        ThreadUtils.post(r);
    }

    /**
     * The capture request is registered before requestRender, so the next drawn frame is the one
     * captured.
     */
    public void captureFrame(Consumer<Bitmap> captureTask) {
        if (textureRenderer != null) {
            textureRenderer.captureBitmap(new CaptureRequest(captureTask, null, null));
        }

        requestRender();
    }

    public void release() {
        Logger.error("GLGraphicsContext", "release");
        // Clearing the singleton first means the next getInstance builds a fresh context instead
        // of returning this released one.
        synchronized (GLGraphicsContext.class) {
            instance = null;
        }

        if (textureRenderer != null) {
            Logger.error("GLGraphicsContext", "GLThread released");
            // Cleanup runs later on the GL thread, not on the calling thread.
            glRenderer.queueEvent(this::releaseInternal);
        }

        if (this.glHelper != null) {
            this.glHelper.detach();
            this.glHelper = null;
        }
    }

    public void requestRender() {
        if (glRenderer == null) {
            return;
        }
        glRenderer.requestRender();
    }
}
