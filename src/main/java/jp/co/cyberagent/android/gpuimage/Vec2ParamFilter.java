/*
 * A filter whose shader takes one two-component uniform; onInit looks up its location and setVec2
 * writes it.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.opengl.GLES20;

import strings.StringDecoder;

public class Vec2ParamFilter extends GPUImageFilter {

    private int vec2Location;

    public Vec2ParamFilter(Context context) {
        super(context,
                StringDecoder.decode("",
                ""),
                StringDecoder.decode("",
                ""));
    }

    /**
     * Call this only after onInit; until then the location is still 0.
     */
    public void setVec2(float[] value) {
        setFloatVec2(vec2Location, value);
    }

    @Override
    public void onInit() {
        super.onInit();
        vec2Location = GLES20.glGetUniformLocation(mGLProgId,
                StringDecoder.decode("", ""));
    }

    public static final String b = StringDecoder.decode("",
            "");

}
