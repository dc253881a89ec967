/*
 * Blurs one source bitmap, using the native blur when its library loaded and the Java one
 * otherwise. The single-thread executor is shared with NativeBlurProcess, which runs its passes on
 * it.
 */
package com.jalralin.stackblur;

import android.graphics.Bitmap;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapBlurrer {

    static final ExecutorService executor = Executors.newFixedThreadPool(1);

    private static volatile  boolean nativeEnabled = true;

    private final Bitmap source;

    private BlurProcess blurProcess;

    private Bitmap result;

    public BitmapBlurrer(Bitmap source) {
        this.source = source;
        this.blurProcess = NativeBlurProcess.isNativeAvailable() ? new NativeBlurProcess() : new JavaBlurProcess();
    }

    public Bitmap blur(float radius) {
        try {
            result = blurProcess.blur(source, radius);
        } catch (Exception e) {
            e.printStackTrace();

            // Fall back to the Java implementation when the native one fails
            if (blurProcess instanceof NativeBlurProcess) {
                // The switch holds for this instance, so later calls go straight to Java. A Java
                // failure leaves result at its previous value, which is null on the first call.
                blurProcess = new JavaBlurProcess();
                result = blurProcess.blur(source, radius);
            }
        }

        return result;
    }
}
