// Stand-in for the editor's GL render thread (an EGL context on its own thread, bound to the
// surface of a SurfaceView or TextureView, in the manner of GLSurfaceView). No EGL is set up here:
// it keeps the renderer, the settings and the surface it is handed, and while a surface is
// attached it runs queued GL tasks and render requests on its own thread, in order, calling the
// renderer as the real thread does (surface created, size changed, draw frame). Nothing reaches a
// screen.
package com.jalralin.mvp.presenter;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.List;

public class GLRenderView {

    public interface Renderer extends GLSurfaceView.Renderer {
    }

    public interface RenderCallback extends Renderer {
    }

    private final Handler handler;
    private final HandlerThread thread;
    private final List<Runnable> pending = new ArrayList<>();
    private GLSurfaceView.Renderer renderer;
    private Object surface;
    private boolean created;
    private boolean paused;
    private boolean sizeChanged;
    private int width;
    private int height;
    private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    private int glVersion;
    private boolean preserveContext;

    public GLRenderView(Context context) {
        thread = new HandlerThread("GLRenderView");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public void setVersion(int version) {
        glVersion = version;
    }

    public void setGlVersion(int version) {
        setVersion(version);
    }

    public void setEGLContextClientVersion(int version) {
        setVersion(version);
    }

    /** The stand-in keeps no EGL config; the sizes are what the real thread would ask for. */
    public void setEglConfig(int red, int green, int blue, int alpha, int depth, int stencil) {
    }

    public void setEGLConfigChooser(int red, int green, int blue, int alpha, int depth, int stencil) {
        setEglConfig(red, green, blue, alpha, depth, stencil);
    }

    public void setPreserveEglContextOnPause(boolean preserve) {
        preserveContext = preserve;
    }

    public void setPreserveEglContext(boolean preserve) {
        setPreserveEglContextOnPause(preserve);
    }

    public void setPreserveEGLContextOnPause(boolean preserve) {
        setPreserveEglContextOnPause(preserve);
    }

    public void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
    }

    public void setRenderMode(int mode) {
        renderMode = mode;
        if (mode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
            requestRender();
        }
    }

    public int getRenderMode() {
        return renderMode;
    }

    /** Runs the task on the GL thread once a surface is there, in the order queued. */
    public void queueEvent(Runnable task) {
        synchronized (pending) {
            pending.add(task);
        }
        handler.post(this::runPending);
    }

    public void requestRender() {
        handler.post(this::drawFrame);
    }

    public void requestRenderAndNotify(Runnable finished) {
        handler.post(() -> {
            drawFrame();
            if (finished != null) {
                finished.run();
            }
        });
    }

    public void setSurface(Object surface) {
        handler.post(() -> {
            this.surface = surface;
            if (surface == null) {
                created = false;
            }
            runPending();
        });
    }

    public void setSize(int width, int height) {
        handler.post(() -> {
            this.width = width;
            this.height = height;
            sizeChanged = true;
            drawFrame();
        });
    }

    /** Pauses drawing while the surface is swapped. */
    public void beginAttach() {
        handler.post(() -> paused = true);
    }

    public void endAttach() {
        handler.post(() -> {
            paused = false;
            runPending();
            drawFrame();
        });
    }

    public void onPause() {
        beginAttach();
    }

    public void onResume() {
        endAttach();
    }

    public void releaseSurface() {
        handler.post(() -> {
            surface = null;
            created = false;
        });
    }

    public void release() {
        handler.post(() -> {
            surface = null;
            created = false;
            synchronized (pending) {
                pending.clear();
            }
        });
        thread.quitSafely();
    }

    private boolean ensureSurface() {
        if (surface == null || paused || renderer == null) {
            return false;
        }
        if (!created) {
            created = true;
            sizeChanged = true;
            renderer.onSurfaceCreated(null, null);
        }
        if (sizeChanged && width > 0 && height > 0) {
            sizeChanged = false;
            renderer.onSurfaceChanged(null, width, height);
        }
        return true;
    }

    private void runPending() {
        if (!ensureSurface()) {
            return;
        }
        List<Runnable> tasks;
        synchronized (pending) {
            tasks = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable task : tasks) {
            task.run();
        }
    }

    private void drawFrame() {
        runPending();
        if (ensureSurface() && width > 0 && height > 0) {
            renderer.onDrawFrame(null);
        }
    }
}
