/*
 * Builds a filter on ShaderFilter2 with a float strength uniform. After super.onInit sets up the
 * program, onInit looks up the sampler and intensity uniform locations, and setIntensity writes to
 * the stored intensity location.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import strings.StringDecoder;

public class IntensityFilter2 extends ShaderFilter2 {
    public static final String vertexShader = StringDecoder.decode("",
            "");
    protected int textureLocation;
    protected int intensityLocation;
    protected float intensity;

    /**
     * Passes the context and two decoded shader sources to ShaderFilter2.
     */
    public IntensityFilter2(Context context) {
        super(context,
                StringDecoder.decode("",
                ""),
                StringDecoder.decode("",
                ""));
    }

    /**
     * Relies on intensityLocation, which is only assigned in onInit.
     */
    public void setIntensity(final float intensity) {
        this.intensity = intensity;
        setFloat(intensityLocation, this.intensity);
    }

    @Override
    public void onDraw(final int textureId, final FloatBuffer cubeBuffer,
                          final FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void onInit() {
        super.onInit();
        textureLocation = GLES20.glGetUniformLocation(getProgram(), StringDecoder.decode("", ""));
        intensityLocation = GLES20.glGetUniformLocation(getProgram(), StringDecoder.decode("", ""));
        // Points the sampler uniform at texture unit 0.
        setInteger(textureLocation, 0);
    }
}
