/*
 * Applies a shader driven by intensity, frame time and a 2D size uniform, and upscales small
 * outputs before drawing. When the output's short side is under 500 px, an internal pass filter
 * first redraws the input at the enlarged size into a frame buffer from FilterFrameRenderer. The
 * shader then samples that texture into the real output. The pass filter and frame renderer are
 * owned here and released on destroy.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import app.image.FrameBuffer;
import app.image.QuadBuffers;
import strings.StringDecoder;

public class TimedFilter extends GPUImageFilter {
    private final String shaderSource = StringDecoder.decode("", "");
    private final FilterFrameRenderer frameRenderer;
    /**
     * Kept so a value set before init is reapplied in onInitialized.
     */
    private float intensity = 0.5F;
    private GPUImageFilter passFilter;
    private int vec2Location;
    private int intensityLocation;
    private int frameTimeLocation;

    public TimedFilter(Context paramContext) {
        super(paramContext, StringDecoder.decode("", ""), GPUImageNativeLibrary.a(paramContext, a2_2.K0));
        this.frameRenderer = new FilterFrameRenderer(paramContext);
        this.passFilter = new GPUImageFilter(paramContext);
    }

    public void setVec2(float paramFloat1, float paramFloat2) {
        setFloatVec2(this.vec2Location, new float[]{paramFloat1, paramFloat2});
    }

    public void setIntensity(float paramFloat) {
        this.intensity = paramFloat;
        setFloat(this.intensityLocation, paramFloat);
    }

    public void onDestroy() {
        super.onDestroy();
        this.passFilter.destroy();
        this.frameRenderer.release();
    }

    // Outputs smaller than 500 px on the short side are first drawn upscaled into an intermediate frame buffer.
    public void onDraw(int textureId, FloatBuffer paramFloatBuffer1, FloatBuffer paramFloatBuffer2) {
        float f;
        int i;
        int j;
        FrameBuffer localFrameBuffer = null;
        f = 1.0F;
        i = this.mOutputWidth;
        j = this.mOutputHeight;
        int k = Math.min(i, j);
        // E.g. 360x640: k = 360, f ≈ 1.389, so i = 500 and j = 888.
        if (k < 500) {
            f = 500.0F / k;
        }
        i = (int) (i * f);
        j = (int) (j * f);
        // Taken only when both sizes changed; with k >= 500, f is 1 and the input is drawn
        // directly. A zero side keeps that side at 0 despite infinite f, so this is skipped.
        if ((i != this.mOutputWidth) && (j != this.mOutputHeight)) {
            this.passFilter.onOutputSizeChanged(i, j);
            // The pass filter's size is overwritten here on each upscaled draw;
            // onOutputSizeChanged resets it to the real size.
            localFrameBuffer = this.frameRenderer.drawToNewFrameBuffer(this.passFilter, textureId, paramFloatBuffer1, paramFloatBuffer2);
            textureId = localFrameBuffer.getTextureId();
            // The enlarged texture already has the caller's coordinates applied, so the final pass
            // uses the full quad.
            paramFloatBuffer1 = QuadBuffers.vertexBuffer;
            paramFloatBuffer2 = QuadBuffers.textureBuffer;
        }
        if ((i != this.mOutputWidth) && (j != this.mOutputHeight)) {
            // Rebinds the output and its viewport before the final pass.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.mOutputFrameBuffer);
            GLES20.glViewport(0, 0, this.mOutputWidth, this.mOutputHeight);
        }
        super.onDraw(textureId, paramFloatBuffer1, paramFloatBuffer2);
        // Released only after super.onDraw has sampled it.
        if (localFrameBuffer != null) {
            localFrameBuffer.release();
        }
    }

    public void onInit() {
        // The program must exist before the uniform lookups below.
        super.onInit();
        this.passFilter.init();
        this.frameTimeLocation = GLES20.glGetUniformLocation(this.mGLProgId, StringDecoder.decode("", ""));
        this.intensityLocation = GLES20.glGetUniformLocation(this.mGLProgId, StringDecoder.decode("", ""));
        this.vec2Location = GLES20.glGetUniformLocation(this.mGLProgId, StringDecoder.decode("", ""));
    }

    public void onInitialized() {
        super.onInitialized();
        // Frame time starts at 0; intensity is reapplied from the stored field.
        setFrameTime(0.0F);
        setIntensity(this.intensity);
    }

    public void onOutputSizeChanged(int paramInt1, int paramInt2) {
        super.onOutputSizeChanged(paramInt1, paramInt2);
        this.passFilter.onOutputSizeChanged(paramInt1, paramInt2);
        // The output size goes to the shader as a vec2 of floats.
        setVec2(paramInt1, paramInt2);
    }

    public void setFrameTime(float paramFloat) {
        setFloat(this.frameTimeLocation, paramFloat);
    }
}
