/*
 * The constructor creates an EGL pbuffer surface and context and makes them current on the calling
 * thread; later calls expect that context to be current, and makeCurrent restores it. setRenderer
 * starts a GLSurfaceView.Renderer against this surface, and getBitmap has it draw one frame and
 * copies the pixels out. destroy runs a last frame before releasing the surface, context and
 * display. Passing another context as sharedContext lets the renderer use that context's textures.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * An off-screen GL surface of a fixed size, current on the thread that made it: a renderer draws
 * into it and the result is read back as a bitmap.
 */
public class PixelBuffer {
    /**
     * EGL attribute key for the client API version; the constructor pairs it with 2 to ask for a
     * GLES 2.0 context.
     */
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int EGL_OPENGL_ES2_BIT = 4;

    private final int width;
    private final int height;
    private final EGL10 egl;
    private final EGLDisplay display;
    private final EGLContext context;
    private final EGLSurface surface;
    private final GL10 gl;
    private GLSurfaceView.Renderer renderer;

    public PixelBuffer(EGLContext sharedContext, int width, int height) {
        // A non-positive size is rejected before any EGL call is made.
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("size " + width + "x" + height);
        }
        this.width = width;
        this.height = height;
        egl = (EGL10) EGLContext.getEGL();
        display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        egl.eglInitialize(display, new int[2]);
        // Asks for 8-bit RGBA with no depth or stencil buffer, renderable by GLES 2.0; only the
        // first matching config is used.
        int[] configSpec = {
                EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_DEPTH_SIZE, 0, EGL10.EGL_STENCIL_SIZE, 0,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        egl.eglChooseConfig(display, configSpec, configs, 1, new int[1]);
        context = egl.eglCreateContext(display, configs[0], sharedContext,
                new int[]{EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE});
        surface = egl.eglCreatePbufferSurface(display, configs[0],
                new int[]{EGL10.EGL_WIDTH, width, EGL10.EGL_HEIGHT, height, EGL10.EGL_NONE});
        egl.eglMakeCurrent(display, surface, surface, context);
        gl = (GL10) context.getGL();
    }

    public void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        // Called at once in GLSurfaceView order, created and then changed, with null passed as the
        // config.
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, width, height);
    }

    /** Draws a frame with the renderer and reads it back. */
    public Bitmap getBitmap() {
        if (renderer == null) {
            return null;
        }
        // Each call draws a new frame before reading, so two calls can give different images if
        // the renderer's state changed between them.
        renderer.onDrawFrame(gl);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        GPUImageNativeLibrary.copyToBitmap(0, 0, bitmap);
        return bitmap;
    }

    public void makeCurrent() {
        egl.eglMakeCurrent(display, surface, surface, context);
    }

    /** Runs the renderer's queued work once more (such as deleting its image), then frees the surface. */
    public void destroy() {
        if (renderer != null) {
            renderer.onDrawFrame(gl);
        }
        // Unbinds first because the surface and context are still current on this thread; after
        // this the object cannot draw again.
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroySurface(display, surface);
        egl.eglDestroyContext(display, context);
        egl.eglTerminate(display);
    }
}
