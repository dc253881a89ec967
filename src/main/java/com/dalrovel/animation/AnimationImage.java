/*
 * Java handle for a native animated-image object. The static block loads the "animated-frame"
 * library before any native method can run. The static factory returns instances, and the
 * package-private constructor keeps the native context value in mNativeContext.
 */
package com.dalrovel.animation;

import android.graphics.Bitmap;

import app.nativeload.NativeLibLoader;

public class AnimationImage {
    static {
        NativeLibLoader.loadLibrary("animated-frame");
    }

    private static native AnimationImage nativeCreateAnimationImage(String[] strArr);

    private native void nativeDispose();

    private native void nativeFinalize();

    private native Bitmap nativeGetFrame(Bitmap bitmap, int i);

    private native int nativeGetHeight(int i);

    private native int nativeGetWidth(int i);

    private native void nativeLoadFrame(int i);

    private native void nativeReleaseFrames();

    private long mNativeContext;

    AnimationImage(long _nativeContext) {
        mNativeContext = _nativeContext;
    }

    @Override
    protected void finalize() {
        // Runs when the object is garbage-collected and hands cleanup to native code;
        // super.finalize() is not called.
        nativeFinalize();
    }
}
