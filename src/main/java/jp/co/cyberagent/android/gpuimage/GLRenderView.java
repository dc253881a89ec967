/*
 * Runs one shader pass with three uniforms: a direction flag, an input size and a radius. Their
 * values are kept in fields, and each setter writes the uniform only once its location has been
 * found in onInit. A setter called before onInit only updates the field. Each draw sets the
 * viewport to this pass's own output size, and that output size is also sent as the input size
 * uniform.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import strings.StringDecoder;

class GLRenderView extends GPUImageFilter {
    private int flagUniform;
    private int inputSizeUniform;
    private PointF inputSize;
    private boolean isHorizontal;
    private float radius;
    private int radiusUniform;

    public GLRenderView(Context context) {
        super(context, StringDecoder.decode("", ""), GPUImageNativeLibrary.a(context, a2_2.I));
        // The radius defaults to 3.0. Each uniform location stays -1 until onInit looks it up.
        this.radius = 3.0f;
        this.inputSizeUniform = -1;
        this.flagUniform = -1;
        this.radiusUniform = -1;
    }

    public void setDirectionFlag(boolean z) {
        this.isHorizontal = z;
        int i = this.flagUniform;
        if (i != -1) {
            setInteger(i, z ? 1 : 0);
        }
    }

    public void setRadius(float f) {
        this.radius = f;
        int i = this.radiusUniform;
        if (i != -1) {
            setFloat(i, f);
        }
    }

    @Override
    public void onDraw(int i, FloatBuffer floatBuffer, FloatBuffer floatBuffer2) {
        // The viewport is set for each draw, so passes drawing into framebuffers of different
        // sizes each cover their whole target.
        GLES20.glViewport(0, 0, this.mOutputWidth, this.mOutputHeight);
        super.onDraw(i, floatBuffer, floatBuffer2);
    }

    @Override
    public void onInit() {
        super.onInit();
        this.flagUniform = GLES20.glGetUniformLocation(getProgram(), StringDecoder.decode("", ""));
        this.inputSizeUniform = GLES20.glGetUniformLocation(getProgram(), StringDecoder.decode("", ""));
        this.radiusUniform = GLES20.glGetUniformLocation(getProgram(), StringDecoder.decode("", ""));
    }

    @Override
    public void onOutputSizeChanged(int i, int i2) {
        super.onOutputSizeChanged(i, i2);
        // The output size is also sent to the shader as the input size.
        setInputSize(new PointF((float) i, (float) i2));
    }

    public void setInputSize(PointF pointF) {
        this.inputSize = pointF;
        int i = this.inputSizeUniform;
        if (i != -1) {
            setFloatVec2(i, new float[]{pointF.x, pointF.y});
        }
    }
}
