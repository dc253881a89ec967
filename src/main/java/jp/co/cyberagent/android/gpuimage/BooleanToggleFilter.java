/*
 * A shader filter with an on/off flag in its program. onInit resolves an integer uniform's
 * location once the program is linked, and setEnabled writes 1 or 0 to that location, so
 * setEnabled needs onInit to have run first.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import strings.StringDecoder;

public class BooleanToggleFilter extends ShaderFilter2 {
    private static final String shaderSource = StringDecoder.decode("",
            "");
    private int integerUniformLocation;

    public BooleanToggleFilter(Context context) {
        this(context, 1.0f);
    }

    public BooleanToggleFilter(Context context, float value) {
        super(context,
                StringDecoder.decode("",
                        ""));
    }

    public void setEnabled(boolean enabled) {
        // True is sent as 1 and false as 0, because the shader reads the flag as an integer
        // uniform.
        setInteger(integerUniformLocation, enabled ? 1 : 0);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void onInit() {
        super.onInit();
        integerUniformLocation = GLES20.glGetUniformLocation(mGLProgId, StringDecoder.decode("", ""));
    }
}
