/*
 * Wraps a native media renderer in a Java object. The native library is loaded once per class, and
 * each instance gets a native handle when it is built. Every public method passes that handle and
 * its own arguments to the matching native call. Java keeps no state beyond the handle, so results
 * and effects come from the native side.
 */
package com.torsavia.media;

import strings.StringDecoder;

public class Effector {
    static {
        // Runs once when the class is initialized, before any field initializer, so native_init
        // below already has its library. If loading fails, the class cannot be used.
        System.loadLibrary(StringDecoder.decode("", ""));
    }
    /**
     * Set once per instance and never changed, so calls made after close or release still pass the
     * same value.
     */
    private final long handle = native_init();

    public void close() {
        native_close(handle);
    }

    public boolean open(String videoPath, boolean force) {
        return native_open(handle, videoPath, force);
    }

    public boolean openImage(String imagePath) {
        return native_open_image(handle, imagePath);
    }

    public void release() {
        native_release(handle);
    }

    public void renderToFrameBuffer(int fboId,
                                    int fboWidth,
                                    int fboHeight,
                                    int zorder,
                                    long timestampUs,
                                    float aspectRatio,
                                    int scaleType,
                                    int rotation,
                                    int mirror) {

        native_renderToFrameBuffer(handle, fboId, fboWidth, fboHeight, zorder, timestampUs, aspectRatio,
                scaleType, rotation, mirror);
    }

    private native long native_init();

    private native void native_close(long handle);

    private native boolean native_open(long handle, String videoPath, boolean force);

    private native boolean native_open_image(long handle, String imagePath);

    private native void native_release(long handle);

    private native void native_renderToFrameBuffer(long handle,
                                                   int fboId,
                                                   int fboWidth,
                                                   int fboHeight,
                                                   int zorder,
                                                   long timestampUs,
                                                   float aspectRatio,
                                                   int scaleType,
                                                   int rotation,
                                                   int mirror);
}
