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
import jp.co.cyberagent.android.gpuimage.k0_2;
import jp.co.cyberagent.android.gpuimage.t_2;
import jp.co.cyberagent.android.gpuimage.x0_2;
import jp.co.cyberagent.android.gpuimage.x1_2;
import jp.co.cyberagent.android.gpuimage.z1_2;
import strings.StringDecoder;

public class GpuFilterHelper {
    public static final List<String> optionNames = Arrays.asList(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    public static final List<String> optionLabels = Arrays.asList(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    public static final List<String> noOptions = Collections.emptyList();

    public static Bitmap applyFilter(final Context context, Bitmap srcBitmap, k0_2 filter, final Runnable callback, boolean flip) {
        synchronized (GpuFilterHelper.class) {
            int w = srcBitmap.getWidth();
            int h = srcBitmap.getHeight();
            x0_2 exe = new x0_2(filter) { // from class: app.filter2.GpuFilterHelper.1
                @Override // jp.co.cyberagent.android.gpuimage.x0_2
                public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                    super.onSurfaceCreated(gl, config);
                    callback.run();
                }
            };
            exe.p(z1_2.a, false, true);
            exe.q(t_2.b);
            x1_2 renderer;
            try {
                renderer = new x1_2(EGL10.EGL_NO_CONTEXT, w, h);
            } catch (IllegalArgumentException e) {
                throw new IllegalArgumentException(e);
            }
            renderer.g(exe);
            exe.n(srcBitmap, flip);
            Bitmap bmp;
            try {
                bmp = renderer.e();
            } catch (Throwable th) {
                try {
                    Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", ""), th);
                } finally {
                    LruTextureCache.getInstance(context).clear();
                    exe.l();
                    renderer.c();
                }
                return null;
            }
            LruTextureCache.getInstance(context).clear();
            exe.l();
            renderer.c();
            return bmp;
        }
    }

    public static boolean isGles2Supported(Context context) {
        if (PrefsFacade.getGlVersion(context) == 0) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(StringDecoder.decode("", ""));
            ConfigurationInfo deviceConfigurationInfo = activityManager.getDeviceConfigurationInfo();
            PrefsFacade.setGlVersion(context, deviceConfigurationInfo.reqGlEsVersion);
        }
        // 0x20000 is OpenGL ES 2.0
        return PrefsFacade.getGlVersion(context) >= 131072;
    }
}
