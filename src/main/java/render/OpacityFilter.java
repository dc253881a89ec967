/*
 * A shader filter with one float uniform, which is set to the clamped opacity before every draw.
 * The shader sources and the uniform name come from StringDecoder.
 */
package render;

import android.content.Context;
import android.opengl.GLES20;

import app.filter.GLFilter;
import strings.StringDecoder;

public class OpacityFilter extends GLFilter {

    private final String vertexSource = StringDecoder.decode("","");

    private final String fragmentSource = StringDecoder.decode("","");

    private int opacityLocation;
    private float opacity;

    public OpacityFilter(Context c) {
        super(c);
    }

    @Override
    public void initHandles() {
        super.initHandles();
        opacityLocation = GLES20.glGetUniformLocation(program, StringDecoder.decode("",""));
    }

    @Override
    public String getFragmentShader() {
        return fragmentSource;
    }

    @Override
    public int getTextureTarget() {
        return GLES20.GL_TEXTURE_2D;
    }

    @Override
    public String getVertexShader() {
        return vertexSource;
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        // Uploaded in onPreDraw, so each draw uses the latest setOpacity value.
        GLES20.glUniform1f(opacityLocation, opacity);
    }

    public void setOpacity(float value) {
        // Clamped to the range 0 to 1: 1.4 becomes 1 and -0.2 becomes 0.
        opacity = Math.min(Math.max(0f, value), 1f);
    }
}
