/*
 * GPUImageFilter driving one float uniform. onInit reads the uniform location from the built
 * program, and onInitialized pushes the stored value, which defaults to 1.0.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.opengl.GLES20;

import strings.StringDecoder;

public class FloatParamShaderFilter extends GPUImageFilter {

    public final static String shader = StringDecoder.decode("", "");

    private float value;
    private int valueLocation;

    public FloatParamShaderFilter(Context context){
        this(context, 1.0f);
    }

    public FloatParamShaderFilter(Context context, float value) {
        super(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        this.value = value;
    }

    @Override
    public void onInit() {
        super.onInit();
        valueLocation = GLES20.glGetUniformLocation(getProgram(), StringDecoder.decode("", ""));
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Applies the value from the constructor or an earlier setValue, so it reaches the shader
        // once the uniform location is known.
        setValue(value);
    }

    public void setValue(float value) {
        this.value = value;
        setFloat(valueLocation, value);
    }
}
