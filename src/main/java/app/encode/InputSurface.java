/*
 * Initializes EGL on the default display, picks one RGB888 ES2 config marked recordable, and
 * creates a context and a window surface on the given Surface. Callers then make it current on the
 * rendering thread and, for each frame, draw, set the presentation time and swap buffers. Release
 * destroys the EGL objects and the Surface and resets every handle to its EGL no-object value.
 */
package app.encode;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * EGL window surface on an encoder's input Surface. Its context shares objects with the context
 * current on the calling thread, so frames drawn there can be rendered into the encoder.
 */
public class InputSurface {
    /**
     * Attribute key of the Android recordable extension, which EGL14 does not expose; asking for
     * it makes the chosen config usable for a surface that feeds an encoder.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private Surface surface;

    public InputSurface(Surface surface) {
        if (surface == null) {
            throw new NullPointerException("surface");
        }
        this.surface = surface;
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // eglInitialize writes the major and minor version into slots 0 and 1 of the same array.
        if (eglDisplay == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            throw new RuntimeException("unable to initialize EGL14");
        }
        int[] attribList = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };
        // Only one config is requested, and that first match is used for both the context and the
        // window surface so the two stay compatible.
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (!EGL14.eglChooseConfig(eglDisplay, attribList, 0, configs, 0, configs.length, numConfigs, 0)
                || numConfigs[0] <= 0) {
            throw new RuntimeException("unable to find RGB888+recordable ES2 EGL config");
        }
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        // The thread's current context is passed as the share context so textures created there
        // can be sampled here; with no current context this is EGL_NO_CONTEXT and nothing is
        // shared.
        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], EGL14.eglGetCurrentContext(), contextAttribs, 0);
        checkEglError("eglCreateContext");
        int[] surfaceAttribs = {EGL14.EGL_NONE};
        eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], surface, surfaceAttribs, 0);
        checkEglError("eglCreateWindowSurface");
    }

    public void makeCurrent() {
        if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    public boolean swapBuffers() {
        return EGL14.eglSwapBuffers(eglDisplay, eglSurface);
    }

    /** Time stamp of the next frame handed to the encoder, in nanoseconds. */
    public void setPresentationTime(long nsecs) {
        // The time attaches to the next buffer swapped, so call this before swapBuffers for the
        // frame it stamps.
        EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, nsecs);
    }

    public void release() {
        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglDestroySurface(eglDisplay, eglSurface);
            EGL14.eglDestroyContext(eglDisplay, eglContext);
        }
        if (surface != null) {
            surface.release();
        }
        // Resetting the handles makes a second release skip the EGL destroy calls and the Surface
        // release.
        eglDisplay = EGL14.EGL_NO_DISPLAY;
        eglContext = EGL14.EGL_NO_CONTEXT;
        eglSurface = EGL14.EGL_NO_SURFACE;
        surface = null;
    }

    private void checkEglError(String msg) {
        int error = EGL14.eglGetError();
        // eglGetError returns and clears the thread's last error, so each check covers only the
        // EGL call just before it.
        if (error != EGL14.EGL_SUCCESS) {
            throw new RuntimeException(msg + ": EGL error: 0x" + Integer.toHexString(error));
        }
    }
}
