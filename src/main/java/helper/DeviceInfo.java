package helper;

import android.content.Context;
import android.opengl.GLES20;
import android.os.Build;

/**
 * Names the device's GPU for the export log.
 */
public class DeviceInfo {
    /**
     * The GL renderer when a GL context is current on this thread, else the hardware name.
     */
    public static String getGpuModel(Context context) {
        String renderer = GLES20.glGetString(GLES20.GL_RENDERER);
        return renderer != null ? renderer : Build.HARDWARE;
    }
}
