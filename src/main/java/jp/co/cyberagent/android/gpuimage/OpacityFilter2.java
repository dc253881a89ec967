/*
 * A GPU image filter that feeds an opacity value into a float uniform before each draw. setOpacity
 * only stores the value, and onDrawArraysPre uploads it, so a change takes effect on the next
 * draw.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.opengl.GLES20;

import strings.StringDecoder;

public class OpacityFilter2 extends GPUImageFilter {
    public static final String FRAGMENT_SHADER = StringDecoder.decode("", "");

    /**
     * Until setOpacity is called, this stays 0, and that 0 is what gets uploaded.
     */
    private float opacity;
    private int opacityLocation;

    public OpacityFilter2(Context context) {
        super(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    }

    public void setOpacity(float value) {
        this.opacity = value;
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        setFloat(this.opacityLocation, this.opacity);
    }

    @Override
    public void onInit() {
        super.onInit();
        // The location is cached here so that onDrawArraysPre can reuse it on every draw.
        this.opacityLocation = GLES20.glGetUniformLocation(mGLProgId, StringDecoder.decode("", ""));
    }
}
