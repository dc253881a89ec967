/*
 * Creates an offscreen EGL context with a pbuffer of the requested size, plus an external texture
 * exposed as a SurfaceTexture and a Surface that another component can render frames into. Callers
 * hand getSurface() to the producer, call awaitFrame to wait for onFrameAvailable and latch the
 * newest image with updateTexImage, then call getFrame so OesTextureRenderer draws that texture
 * into a Bitmap. The frameAvailable flag, guarded by frameLock, is the state shared between the
 * frame callback and the waiting thread. releaseResources tears everything down after the last
 * getFrame.
 */
package app.render;

import render.OesTextureRenderer;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.view.Surface;

import com.jalralin.instashot.player.FrameListener;

import app.util.DeviceCompat;

import java.nio.IntBuffer;

import strings.StringDecoder;

public class TextureRenderer implements SurfaceTexture.OnFrameAvailableListener {
    private static final String TAG = StringDecoder.decode("", "");
    private Surface surface;
    private boolean frameAvailable;
    private IntBuffer textureIds = IntBuffer.allocate(1);
    private int width;
    private int height;
    private OesTextureRenderer mOesTextureRenderer;
    private int mRenderThreadCount;
    private int mRenderThreadLevel;
    private SurfaceTexture surfaceTexture;
    private final Object frameLock = new Object();
    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;

    /**
     * Both dimensions must be positive, or an IllegalArgumentException is thrown before any EGL
     * work. makeCurrent must come before initTexture because glGenTextures and the renderer's
     * program setup need a current context on this thread.
     */
    public TextureRenderer(int width, int height, int renderThreadCount, int renderThreadLevel) {
        if (width > 0 && height > 0) {
            this.width = width;
            this.height = height;
            this.mRenderThreadCount = renderThreadCount;
            this.mRenderThreadLevel = renderThreadLevel;
            initEgl();
            makeCurrent();
            initTexture();
            return;
        }
        throw new IllegalArgumentException();
    }

    private void checkEglError(String str) {
        int eglGetError = EGL14.eglGetError();
        // Any error code other than 12288 becomes a RuntimeException carrying the stage label and
        // the code in hex.
        if (eglGetError != 12288) {
            throw new RuntimeException(str + StringDecoder.decode("", "") + Integer.toHexString(eglGetError));
        }
    }

    private void initEgl() {
        this.eglDisplay = EGL14.eglGetDisplay(0);
        if (this.eglDisplay == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException(StringDecoder.decode("", ""));
        }
        int[] version = new int[2];
        if (!EGL14.eglInitialize(this.eglDisplay, version, 0, version, 1)) {
            this.eglDisplay = null;
            throw new RuntimeException(StringDecoder.decode("", ""));
        }
        // RGBA 8888, renderable type ES2, surface type pbuffer, then EGL_NONE.
        int[] configAttribs = {12324, 8, 12323, 8, 12322, 8, 12321, 8, 12352, 4, 12339, 1, 12344};
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (!EGL14.eglChooseConfig(this.eglDisplay, configAttribs, 0, configs, 0, 1, numConfigs, 0)) {
            throw new RuntimeException(StringDecoder.decode("", ""));
        }
        // The context attribute list is one key/value pair closed by EGL_NONE, the same terminator
        // as the config list.
        this.eglContext = EGL14.eglCreateContext(this.eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT, new int[]{12440, 2, 12344}, 0);
        checkEglError(StringDecoder.decode("", ""));
        if (this.eglContext == null) {
            throw new RuntimeException(StringDecoder.decode("", ""));
        }
        // The pbuffer takes its size from the constructor's width and height, paired with
        // attributes 12375 and 12374.
        this.eglSurface = EGL14.eglCreatePbufferSurface(this.eglDisplay, configs[0], new int[]{12375, this.width, 12374, this.height, 12344}, 0);
        checkEglError(StringDecoder.decode("", ""));
        if (this.eglSurface == null) {
            throw new RuntimeException(StringDecoder.decode("", ""));
        }
    }

    private void initTexture() {
        GLES20.glGenTextures(1, this.textureIds);
        // Only one texture name is generated, and the same id backs the SurfaceTexture and goes to
        // OesTextureRenderer, so both work on one image.
        this.surfaceTexture = new SurfaceTexture(this.textureIds.get(0));
        this.surfaceTexture.setOnFrameAvailableListener(this);
        this.surface = new Surface(this.surfaceTexture);
        this.mOesTextureRenderer = new OesTextureRenderer(this.surfaceTexture, this.textureIds.get(0), this.width, this.height, this.mRenderThreadCount, this.mRenderThreadLevel);
        this.mOesTextureRenderer.initPrograms();
    }

    public void awaitFrame() {
        synchronized (this.frameLock) {
            // Waits once, for at most 500 ms, for the next frame.
            while (!this.frameAvailable) {
                try {
                    this.frameLock.wait(500);
                    if (this.frameAvailable) {
                        continue;
                    }
                } catch (InterruptedException unused) {
                }
                break;
            }
            // The flag is cleared whether the wait succeeded or timed out, so the next call waits
            // for a fresh frame. updateTexImage then runs in either case and latches whatever
            // image is newest.
            this.frameAvailable = false;
        }
        checkEglError(StringDecoder.decode("", ""));
        this.surfaceTexture.updateTexImage();
    }

    public Bitmap getFrame(String key, long timestamp) {
        OesTextureRenderer oesTextureRenderer = this.mOesTextureRenderer;
        if (oesTextureRenderer != null) {
            return oesTextureRenderer.renderToBitmap(key, timestamp);
        }
        return null;
    }

    public Surface getSurface() {
        return this.surface;
    }

    public void makeCurrent() {
        if (!EGL14.eglMakeCurrent(this.eglDisplay, this.eglSurface, this.eglSurface, this.eglContext)) {
            throw new RuntimeException(StringDecoder.decode("", ""));
        }
    }

    public void releaseResources() {
        if (this.textureIds != null) {
            GLES20.glDeleteTextures(1, this.textureIds);
        }
        // The renderer is dereferenced without a null check, so this method is meant to run once
        // per instance.
        this.mOesTextureRenderer.release();
        this.mOesTextureRenderer = null;
        if (this.eglDisplay != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglDestroySurface(this.eglDisplay, this.eglSurface);
            EGL14.eglDestroyContext(this.eglDisplay, this.eglContext);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(this.eglDisplay);
        }
        this.eglDisplay = EGL14.EGL_NO_DISPLAY;
        this.eglContext = EGL14.EGL_NO_CONTEXT;
        this.eglSurface = EGL14.EGL_NO_SURFACE;
        this.surface.release();
        if (this.surfaceTexture != null) {
            // The SurfaceTexture gets either null or a fresh FrameListener in place of this
            // renderer, depending on the DeviceCompat check, so later callbacks no longer reach
            // this object.
            if (DeviceCompat.isNullFrameListenerSafe()) {
                this.surfaceTexture.setOnFrameAvailableListener(null);
            } else {
                this.surfaceTexture.setOnFrameAvailableListener(new FrameListener());
            }
        }
        this.surface = null;
        this.surfaceTexture = null;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (this.frameLock) {
            // notifyAll wakes a thread blocked in awaitFrame. Because the flag is set first, a
            // waiter that arrives after the callback returns without waiting.
            this.frameAvailable = true;
            this.frameLock.notifyAll();
        }
    }
}
