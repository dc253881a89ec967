/*
 * Shader filter that uploads one integer uniform before each draw, looking up its location once in
 * onInit.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.opengl.GLES20;

import strings.StringDecoder;

public class IntUniformFilter extends ShaderFilter2 {

    private static final String uniformName = StringDecoder.decode("", "");

    /**
     * Stays -1 until onInit. glGetUniformLocation also returns -1 when the shader has no such
     * uniform, and the draw then skips the upload.
     */
    private int  uniformLocation = -1;
    private int uniformValue = 0;

    public IntUniformFilter(Context ctx) {
        super(ctx, StringDecoder.decode("", ""),
                StringDecoder.decode("", ""));
    }

    public void setUniformValue(int uniformValue) {
        this.uniformValue = uniformValue;
    }

    @Override protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        int location = this.uniformLocation;
        if (location != -1) {
            // Uploaded on every draw, so a setUniformValue call takes effect on the next draw; the
            // value defaults to 0.
            GLES20.glUniform1i(location, uniformValue);
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        uniformLocation = GLES20.glGetUniformLocation(mGLProgId, StringDecoder.decode("", ""));
    }

}
