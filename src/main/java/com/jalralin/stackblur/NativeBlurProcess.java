/*
 * Runs a stack blur from the isblur native library on a mutable ARGB_8888 copy of the input. blur
 * builds one task per core for a first pass and a second pass, then runs them on BitmapBlurrer's
 * shared executor. invokeAll waits for every first-pass task before the second pass starts, so the
 * two passes never overlap. With cores fixed at 1, each pass is a single call with thread count 1
 * and index 0.
 */
package com.jalralin.stackblur;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

class NativeBlurProcess implements BlurProcess {
    private static boolean nativeAvailable = false;

    public static boolean isNativeAvailable() {
        return nativeAvailable;
    }

    static {
        // Any load failure, such as UnsatisfiedLinkError, leaves the flag false, so BitmapBlurrer
        // picks the Java blur.
        try {
            System.loadLibrary("isblur");
            nativeAvailable = true;
        } catch (Throwable e) {
            nativeAvailable = false;
        }
    }

    private static native void functionToBlur(Bitmap bitmapOut, int radius, int threadCount, int threadIndex, int round);

    private static class BlurChunkTask implements Callable<Void> {

        private final Bitmap bitmap;

        private final int radius;

        private final int threads;

        private final int index;

        private final int pass;

        public BlurChunkTask(Bitmap bitmap, int radius, int threads, int index, int pass) {
            this.bitmap = bitmap;
            this.radius = radius;
            this.threads = threads;// 1
            this.index = index;    // 0
            this.pass = pass;      // 1, 2
        }

        @Override
        public Void call() {
            functionToBlur(bitmap, radius, threads, index, pass);
            return null;
        }
    }

    @Override
    public Bitmap blur(Bitmap original, float radius) {
        // The input is never modified; a blurred copy is returned. The radius is truncated below,
        // so 2.9 becomes 2.
        Bitmap bitmap = original.copy(Bitmap.Config.ARGB_8888, true);
        final int cores = 1;
        List<BlurChunkTask> firstPassTasks = new ArrayList<>(cores);
        List<BlurChunkTask> secondPassTasks = new ArrayList<>(cores);
        for (int i = 0; i < cores; i++) {
            firstPassTasks.add(new BlurChunkTask(bitmap, (int) radius, cores, i, 1));
            secondPassTasks.add(new BlurChunkTask(bitmap, (int) radius, cores, i, 2));
        }
        try {
            ExecutorService executorService = BitmapBlurrer.executor;
            executorService.invokeAll(firstPassTasks);// 1循环
            executorService.invokeAll(secondPassTasks);// 2循环
        } catch (InterruptedException ie) {
            // Keep the interrupt visible to the caller and hand back the untouched input, not a partial blur.
            Thread.currentThread().interrupt();
            return original;
        }
        return bitmap;
    }
}
