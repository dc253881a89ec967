// Stand-in for the GPU effect library's native side, which hands out the fragment shaders of the
// transition and picture-in-picture effects. It is not available here, so every effect gets the
// plain pass-through shader and draws the frame unchanged.
package jp.co.cyberagent.android.gpuimage.util;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public final class FilterNativeUtils {

    private FilterNativeUtils() {
    }

    /**
     * The fragment shader of a transition effect type.
     */
    public static String b(int effectType, Context context) {
        return GPUImageFilter.NO_FILTER_FRAGMENT_SHADER;
    }

    /**
     * The fragment shader of a picture-in-picture blend effect type.
     */
    public static String c(int shaderType) {
        return GPUImageFilter.NO_FILTER_FRAGMENT_SHADER;
    }
}
