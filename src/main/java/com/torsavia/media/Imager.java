/*
 * Thin JNI wrapper over the inshotmedia native library for opening an image or GIF and drawing it
 * into a framebuffer. Every public method only forwards the single handle from native_init to its
 * native counterpart. The Java side keeps no other state and enforces no call order.
 */
package com.torsavia.media;

public class Imager {
    static {
        System.loadLibrary("inshotmedia");
    }

    private native void native_close(long ndkData);

    private native long native_init();

    private native boolean native_open(long ndkData, String path, boolean isGif);

    private native void native_release(long ndkData);

    private native void native_renderToFrameBuffer(long ndkData, int x, int y,
                                                   int framebufferWidth, int framebufferHeight, long position,
                                                   float scale, int effect, int param);

    /**
     * Set once in the constructor and passed unchanged to every native call; the class never
     * resets it.
     */
    private final long nativeHandle;

    public Imager() {
        this.nativeHandle = native_init();
    }

    public void close() {
        native_close(nativeHandle);
    }

    public boolean open(String path, boolean isGif) {
        return native_open(nativeHandle, path, isGif);
    }

    public void release() {
        native_release(nativeHandle);
    }

    public void renderFrame(int x, int y,
                            int framebufferWidth, int framebufferHeight, long position,
                            float scale, int effect, int param) {
        native_renderToFrameBuffer(nativeHandle, x, y, framebufferWidth,
                framebufferHeight, position, scale, effect, param);
    }
}
