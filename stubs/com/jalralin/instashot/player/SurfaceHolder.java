// Stand-in for the native video engine's output surface (not rebuilt): the texture and
// SurfaceTexture the engine decodes a clip into, tagged with the clip's property, and the queue
// that runs work on the GL thread that owns them. With no engine to open a clip, no texture is
// made, so the surface stays unavailable.
package com.jalralin.instashot.player;

import android.graphics.SurfaceTexture;

public class SurfaceHolder {
    private final RunnablePoster renderQueue;
    private Object property;
    private SurfaceTexture surfaceTexture;
    private int textureId = -1;
    private int surfaceWidth;
    private int surfaceHeight;
    private int references;
    private boolean releasePending;
    private FrameAvailableListener frameAvailableListener;

    /** Told when the engine has decoded a new frame into the texture. */
    public interface FrameAvailableListener {
        void onSurfaceFrameAvailable(SurfaceHolder holder);
    }

    public SurfaceHolder(RunnablePoster renderQueue) {
        this.renderQueue = renderQueue;
    }

    /** Runs work on the GL thread that owns the texture. */
    public RunnablePoster getRenderQueue() {
        return renderQueue;
    }

    /** The clip property this surface shows (a VideoClipProperty). */
    public void setProperty(Object property) {
        this.property = property;
    }

    public void setFrameAvailableListener(FrameAvailableListener listener) {
        this.frameAvailableListener = listener;
    }

    public Object getProperty() {
        return property;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public int getTextureId() {
        return textureId;
    }

    public int getSurfaceWidth() {
        return surfaceWidth;
    }

    public int getSurfaceHeight() {
        return surfaceHeight;
    }

    /** Time of the decoded frame in the texture, in microseconds (0 before any frame). */
    public long getPosition() {
        return surfaceTexture != null ? surfaceTexture.getTimestamp() / 1000L : 0L;
    }

    /** Latches the newest decoded frame into the texture. */
    public void updateTexImage() {
        if (surfaceTexture != null) {
            surfaceTexture.updateTexImage();
        }
    }

    /** True once a decoded frame is in the texture. */
    public boolean isAvailable() {
        return surfaceTexture != null && textureId != -1;
    }

    /** Keeps the current frame while a renderer draws it. */
    public synchronized void reference() {
        references++;
    }

    /** Lets the frame go; a release asked for while it was held happens now. */
    public synchronized void dereference() {
        if (references > 0 && --references == 0 && releasePending) {
            release();
        }
    }

    public synchronized void release() {
        if (references > 0) {
            releasePending = true;
            return;
        }
        releasePending = false;
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        textureId = -1;
    }
}
