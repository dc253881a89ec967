/*
 * Two-input filter with one float uniform, default 1. onInit reads the uniform's location, and
 * onInitialized applies the stored value.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.opengl.GLES20;

import strings.StringDecoder;

public class SingleFloatShaderFilter extends TwoInputFilter {

    private int valueLocation;
    private float value = 1f;

    public SingleFloatShaderFilter(Context context) {
        super(context, GPUImageNativeLibrary.a(context, a2_2.P1));
    }

    public void setValue(float value) {
        this.value = value;
        setFloat(valueLocation, value);
    }

    @Override
    public void onInit() {
        super.onInit();
        valueLocation = GLES20.glGetUniformLocation(getProgram(), StringDecoder.decode("", ""));
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Pushes the value held so far, so setValue calls made before initialization still take
        // effect.
        setValue(value);
    }
}
