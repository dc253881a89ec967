/*
 * Applies a single-pass shader effect, loaded from the native library by key, with opacity, time
 * and input-size uniforms. When both output sides would change to bring the shorter side up to 500
 * pixels, scaleFilter first draws the input into a larger pooled texture through noisePass. The
 * effect shader then samples that texture while drawing at the original output size. scaleFilter
 * follows this filter's init, resize and destroy calls, and the uniform locations are only valid
 * after onInit.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.opengl.GLES20;

import app.gl.GlBuffers;
import app.gl.TextureFrameBuffer;

import java.nio.FloatBuffer;

public class BlurFilter extends GPUImageFilter {
    private final String filterName = "ISFilmNoisyMTIFilter";
    private int iTimeLocation;
    private int opacityLocation;
    private int inputSizeLocation;
    /**
     * Kept so onInitialized can push it again once the program and its uniform location exist.
     */
    private float opacity = 0.5f;
    private final BlendFilter noisePass;
    private GPUImageFilter scaleFilter;

    public BlurFilter(Context context) {
        super(context,
                "uniform mat4 uMVPMatrix;attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                GPUImageNativeLibrary.a(context, ShaderKey.KEY_ISFilmNoisyMTIFilterFragmentShader));
        noisePass = new BlendFilter(context);
        scaleFilter = new GPUImageFilter(context);
    }

    public void setInputSize(float width, float height) {
        setFloatVec2(inputSizeLocation, new float[]{width, height});
    }

    public void setOpacity(float strength) {
        opacity = strength;
        setFloat(opacityLocation, strength);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        scaleFilter.destroy();
        noisePass.release();
    }

    @Override
    public void onDraw(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        // Small outputs are first upscaled so that the shorter side is at least 500 pixels
        int targetWidth = mOutputWidth;
        int targetHeight = mOutputHeight;
        float minSide = Math.min(targetWidth, targetHeight);
        if (minSide < 500.0f) {
            // Example: a 250x400 output gives ratio 2.0 and a 500x800 target, while a 600x900
            // output keeps its size and skips the scaling pass.
            float ratio = 500.0f / minSide;
            targetWidth = (int) (targetWidth * ratio);
            targetHeight = (int) (targetHeight * ratio);
        }

        TextureFrameBuffer scaledFrame = null;
        FloatBuffer vertices = vertexBuffer;
        FloatBuffer texCoords = textureBuffer;
        int sourceTexture = textureId;

        // Both sides must differ for the scaling pass to run. Its result is then drawn with the
        // shared full-screen buffers instead of the caller's, and its texture replaces the input.
        if (targetWidth != mOutputWidth && targetHeight != mOutputHeight) {
            scaleFilter.onOutputSizeChanged(targetWidth, targetHeight);
            scaledFrame = noisePass.renderToTexture(scaleFilter, textureId, 0, vertexBuffer, textureBuffer);
            vertices = GlBuffers.vertexBuffer;
            texCoords = GlBuffers.textureBuffer;
            sourceTexture = scaledFrame.getTextureId();
        }

        if (targetWidth != mOutputWidth && targetHeight != mOutputHeight) {
            // Restores this filter's output target and viewport after rendering into the scaled
            // texture, so the effect is drawn at the real output size.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mOutputFrameBuffer);
            GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        }

        super.onDraw(sourceTexture, vertices, texCoords);

        // The scaled texture goes back to its pool only after the draw that samples it.
        if (scaledFrame != null) {
            scaledFrame.recycle();
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        scaleFilter.init();
        iTimeLocation = GLES20.glGetUniformLocation(mGLProgId, "iTime");
        opacityLocation = GLES20.glGetUniformLocation(mGLProgId, "opacity");
        inputSizeLocation = GLES20.glGetUniformLocation(mGLProgId, "inputSize");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Time starts at zero, and callers advance it through setFrameTime.
        setFrameTime(0.0f);
        setOpacity(opacity);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // scaleFilter is resized again to the upscaled target inside onDraw, so this size only
        // holds until the next scaling pass.
        scaleFilter.onOutputSizeChanged(width, height);
        setInputSize(width, height);
    }

    public void setFrameTime(float t) {
        setFloat(iTimeLocation, t);
    }
}
