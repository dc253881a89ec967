/*
 * Stand-in for the native side of the GPU image library (a JNI library that is not available
 * here). The shader sources it holds are not available, so every shader key gets the plain
 * pass-through shader; assets and files are read as they are, without decryption.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GPUImageNativeLibrary {

    public static String a(Context context, Enum<?> key) {
        return key != null && key.name().endsWith("VertexShader")
                ? GPUImageFilter.NO_FILTER_VERTEX_SHADER : GPUImageFilter.NO_FILTER_FRAGMENT_SHADER;
    }

    public static String getShader(Context context, ShaderKey key) {
        return a(context, key);
    }

    public static byte[] aesDecrypt(Context context, AssetManager assets, String path) {
        try (InputStream in = assets.open(path)) {
            return readAll(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] aesDecryptFile(Context context, String path) {
        try (InputStream in = new FileInputStream(path)) {
            return readAll(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Reads the pixels of the bound frame buffer, from (x, y), into the bitmap. */
    public static void copyToBitmap(int x, int y, Bitmap bitmap) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(bitmap.getWidth() * bitmap.getHeight() * 4)
                .order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(x, y, bitmap.getWidth(), bitmap.getHeight(), GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, buffer);
        buffer.rewind();
        bitmap.copyPixelsFromBuffer(buffer);
    }

    /** The next value of a linear congruential generator from the given seed. */
    public static long nativeRandome(int seed) {
        return (seed * 1103515245L + 12345L) & 0x7fffffffL;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
