/*
 * Draws a bitmap through a GPUImage filter into an offscreen pixel buffer the same size as the
 * source, and returns the result or null if reading it back fails. Renders are serialized on the
 * class lock, and every finished render clears the shared texture cache and frees the GL image and
 * buffer. The OpenGL ES check reads the device value once and keeps it in preferences.
 */
package app.filter2;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.image.LruTextureCache;
import app.prefs2.PrefsFacade;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.ScaleType;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.PixelBuffer;
import jp.co.cyberagent.android.gpuimage.Rotation;
import strings.StringDecoder;

public class GpuFilterHelper {
    public static final List<String> optionNames = Arrays.asList(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    public static final List<String> optionLabels = Arrays.asList(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    public static final List<String> noOptions = Collections.emptyList();

    /**
     * The callback runs whenever the renderer's surface is created, after the base class has set
     * up GL. The flip flag is passed on when the image is set.
     */
    public static Bitmap applyFilter(final Context context, Bitmap srcBitmap, GPUImageFilter filter, final Runnable callback, boolean flip) {
        // The class lock stops two callers from creating and destroying pixel buffers at the same
        // time.
        synchronized (GpuFilterHelper.class) {
            int w = srcBitmap.getWidth();
            int h = srcBitmap.getHeight();
            GPUImageRenderer exe = new GPUImageRenderer(filter) { // from class: app.filter2.GpuFilterHelper.1
                @Override
                public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                    super.onSurfaceCreated(gl, config);
                    callback.run();
                }
            };
            // Sets no rotation, no horizontal flip and a vertical flip. Because the buffer matches
            // the source size, CENTER_CROP keeps the whole image.
            exe.setRotation(Rotation.NORMAL, false, true);
            exe.setScaleType(ScaleType.CENTER_CROP);
            PixelBuffer renderer;
            try {
                // A failure here is rethrown wrapped in a new IllegalArgumentException. No buffer
                // exists yet, so there is nothing to destroy.
                renderer = new PixelBuffer(EGL10.EGL_NO_CONTEXT, w, h);
            } catch (IllegalArgumentException e) {
                throw new IllegalArgumentException(e);
            }
            renderer.setRenderer(exe);
            exe.setImageBitmap(srcBitmap, flip);
            Bitmap bmp;
            try {
                // Any Throwable raised while the frame is drawn and read back is logged. It then
                // gets the same cleanup as the success path, and the method returns null.
                bmp = renderer.getBitmap();
            } catch (Throwable th) {
                try {
                    Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", ""), th);
                } finally {
                    LruTextureCache.getInstance(context).clear();
                    exe.deleteImage();
                    renderer.destroy();
                }
                return null;
            }
            LruTextureCache.getInstance(context).clear();
            exe.deleteImage();
            renderer.destroy();
            return bmp;
        }
    }

    public static boolean isGles2Supported(Context context) {
        // A stored 0 means the version is not yet known. For example, a device reporting 196608
        // (ES 3.0) is saved and passes the check, while a device reporting 0 is queried again on
        // every call.
        if (PrefsFacade.getGlVersion(context) == 0) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(StringDecoder.decode("", ""));
            ConfigurationInfo deviceConfigurationInfo = activityManager.getDeviceConfigurationInfo();
            PrefsFacade.setGlVersion(context, deviceConfigurationInfo.reqGlEsVersion);
        }
        // 0x20000 is OpenGL ES 2.0
        return PrefsFacade.getGlVersion(context) >= 131072;
    }
}
