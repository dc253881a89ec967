/*
 * A filter driven by one float uniform. setFloatValue only records the value, and onDrawArraysPre
 * uploads it just before each draw, using the location onInit looked up after the program was
 * linked.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.opengl.GLES20;

import strings.StringDecoder;

public class FloatParamFilter extends GPUImageFilter {
    private static final String fragmentShaderSource = StringDecoder.decode("",
            "");
    private int floatUniformLocation;
    private float floatValue;

    public FloatParamFilter(Context context) {
        super(context,
                StringDecoder.decode("",
                        ""),
                StringDecoder.decode("",
                        ""));
    }

    public void setFloatValue(float value) {
        // No GL call is made here; the new value reaches the shader on the next draw.
        floatValue = value;
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        setFloat(floatUniformLocation, floatValue);
    }

    @Override
    public void onInit() {
        super.onInit();
        floatUniformLocation = GLES20.glGetUniformLocation(mGLProgId, StringDecoder.decode("", ""));
    }
}
