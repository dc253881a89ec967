/*
 * Java front for the native encoder. Each public method returns false when the library did not
 * load. Otherwise it passes the bitmap, the quality, and either a path or an open descriptor to
 * native code.
 */
package com.torsavia.compressor;

import android.graphics.Bitmap;

public class TJCompressor {

    // Touching NativeLoader triggers loading of the native library
    static {
        NativeLoader.isLoaded();
    }

    private static native boolean nCompress(Bitmap data, int quality, byte[] path);

    private static native boolean nCompressFd(Bitmap data, int quality, int fd);

    private static native boolean nEncryptCompress(Bitmap data, int quality, byte[] key);

    private static native boolean nDecryptDecompress(Bitmap data, byte[] key);

    public static boolean compressToPath(Bitmap bitmap, String path, int quality) {
        if (!NativeLoader.isLoaded())
            return false;
        // getBytes uses the platform default charset to turn the path into bytes.
        return nCompress(bitmap, quality, path.getBytes());
    }

    public static boolean compressToFd(Bitmap bitmap, int fd, int quality) {
        if (!NativeLoader.isLoaded())
            return false;
        return nCompressFd(bitmap, quality, fd);
    }
}
