/*
 * Runs a two-input shader fetched from GPUImageNativeLibrary by key. Its "intensity" uniform, 1.0
 * by default, is kept in a field so onInitialized re-sends it once onInit has resolved the
 * location.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.opengl.GLES20;

public class OverlayBlendFilter extends TwoInputFilter {

    private float intensity = 1.0f;
    private int intensityLocation;

    public OverlayBlendFilter(Context context) {
        super(context, GPUImageNativeLibrary.a(context, ShaderKey.KEY_MTIOverlayBlendFilterFragmentShader));
    }

    public void setIntensity(float value) {
        intensity = value;
        setFloat(intensityLocation, value);
    }

    @Override
    public void onInit() {
        super.onInit();
        intensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setIntensity(intensity);
    }
}
