/*
 * Connects the GL render view's surface callbacks to a FrameRenderer. The first surface creation
 * builds an executor bound to the creating thread and hands it to the renderer. Each creation
 * reinitialises the renderers, size changes set the viewport, and every frame is drawn while
 * holding GraphicItemConstants.LOCK. A draw failure is reported through CrashReporter instead of
 * being rethrown, and GL state is restored after every frame.
 */
package app.editor;

import com.jalralin.exception.ImageDrawFrameException;
import com.jalralin.graphicproc.graphicsitems.ActionRunner;
import com.jalralin.graphicproc.graphicsitems.GraphicItemConstants;
import com.jalralin.mvp.presenter.GLRenderView;

import app.report.CrashReporter;

import app.image.GlStateStack;

import app.util.AppLog;

import strings.StringDecoder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class GLFrameRenderer implements GLRenderView.RenderCallback {
    private static final String logTag = StringDecoder.decode("", "");
    private ActionRunner executor;
    private final GLRenderView presenter;
    private final FrameRenderer renderer;

    private static class GLThreadExecutor implements ActionRunner {
        private final GLRenderView presenter;
        /**
         * Name of the thread that built this executor. It is compared by name, not by Thread
         * identity.
         */
        private final String threadName;

        GLThreadExecutor(GLRenderView gLRenderView) {
            this.presenter = gLRenderView;
            this.threadName = Thread.currentThread().getName();
        }

        // Runs directly on the thread that created the executor, otherwise queues to the GL thread
        @Override
        public boolean post(Runnable runnable) {
            if (!Thread.currentThread().getName().equals(this.threadName)) {
                AppLog.error(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                this.presenter.queueEvent(runnable);
            } else {
                runnable.run();
            }
            return true;
        }
    }

    GLFrameRenderer(GLRenderView gLRenderView, FrameRenderer frameRenderer) {
        this.presenter = gLRenderView;
        this.renderer = frameRenderer;
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eGLConfig) {
        // onSurfaceCreated can run again when the surface is recreated. The null check keeps the
        // first executor and its captured thread name, while initRenderers still runs each time.
        if (this.executor == null) {
            this.executor = new GLThreadExecutor(this.presenter);
            this.renderer.setFilterListener(this.executor);
        }
        this.renderer.initRenderers();
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        this.renderer.setViewportSize(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl10) {
        System.currentTimeMillis();
        // Holding the shared lock keeps the draw from overlapping any other code that synchronises
        // on GraphicItemConstants.LOCK.
        synchronized (GraphicItemConstants.LOCK) {
            try {
                this.renderer.draw();
            } catch (Exception e) {
                e.printStackTrace();
                CrashReporter.report(new ImageDrawFrameException(e));
            } finally {
                // Runs after both a normal draw and a reported exception, so a failed frame does
                // not leave its GL state on the stack.
                GlStateStack.restoreAll();
            }
        }
    }
}
