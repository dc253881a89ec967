/*
 * Renders an input texture through a shader that either passes the texture through unchanged or
 * multiplies its colours by alpha and makes it opaque. The result goes to the filter's output
 * framebuffer. An optional offscreen buffer can render the input first. Unless the mode is 0, the
 * image first passes through a reduced-size stage: the alpha shader, then a SharpnessFilter, each
 * into a pooled framebuffer. The result is then drawn back at full output size. The mode picks the
 * reduced size when the output size changes. Mode -1 suppresses drawing.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.opengl.GLES20;

import app.gl.FrameBufferCache;
import app.gl.FrameBufferPool;
import app.gl.GlBuffers;
import app.gl.TextureFrameBuffer;
import app.util.MatrixUtil;

import java.nio.FloatBuffer;

public class AlphaCompositeFilter extends GPUImageFilter {

    /**
     * Shared by the reduced pass and the final full-size draw; its supportAlpha uniform selects
     * passthrough (1) or rgb*a with alpha forced to 1.0 (0).
     */
    private GPUImageFilter alphaFilter;
    private SharpnessFilter postFilter;
    private OffscreenBuffer offscreenBuffer;

    /**
     * Size of the reduced-pass framebuffers; these stay at Integer.MAX_VALUE until
     * adjustOutputSize runs.
     */
    private int width = Integer.MAX_VALUE;
    private int height = Integer.MAX_VALUE;

    /**
     * -1 makes onDraw draw nothing; 0 skips the reduced pass; other values set the reduced size in
     * applyModeSize.
     */
    private int mode = -1;

    public AlphaCompositeFilter(Context context) {
        super(context);
        postFilter = new SharpnessFilter(context);
        alphaFilter = new GPUImageFilter(context, "" +
                "uniform mat4 uMVPMatrix;" +
                "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n \n" +
                "varying vec2 textureCoordinate;\n \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = uMVPMatrix * position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", "" +
                "precision highp float;\n" +
                "varying highp vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform int supportAlpha;\n\n" +
                "void main()\n" +
                "{\n" +
                "    vec4 texture = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    if (supportAlpha == 1) {\n" +
                "        gl_FragColor = texture;\n" +
                "    } else {\n" +
                "        gl_FragColor = vec4(texture.rgb*texture.a, 1.0);\n" +
                "    }\n" +
                "}");
    }

    /**
     * Modes -1, 0 and 1 give 256, modes 2 to 5 give the listed value, and any other mode leaves
     * width and height as they were; setMode alone does not resize, since this runs only from
     * onOutputSizeChanged.
     */
    private void applyModeSize() {
        int halfScreenSize;
        switch (this.mode) {
            case -1:
            case 0:
            case 1:
                adjustOutputSize(256, 256);
                return;
            case 2:
                halfScreenSize = 64;
                break;
            case 3:
                halfScreenSize = 12;
                break;
            case 4:
                halfScreenSize = 6;
                break;
            case 5:
                halfScreenSize = 512;
                break;
            default:
                return;
        }
        adjustOutputSize(halfScreenSize, halfScreenSize);
    }

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setIntensity(float percent) {
        this.postFilter.setSharpness(percent);
    }

    /**
     * The given size is kept on the shorter axis and the longer axis is scaled by the output
     * aspect ratio: a 1080x1920 output gives ratio 0.5625, so 256x256 becomes 256x455 (256/0.5625
     * = 455.1 rounded); 1920x1080 gives 455x256.
     */
    public void adjustOutputSize(int width, int height) {
        this.width = width;
        this.height = height;
        float ratio = ((float) this.mOutputWidth) / ((float) this.mOutputHeight);
        if (ratio > 1.0f) {
            this.width = Math.round(((float) height) * ratio);
        } else {
            this.height = Math.round(((float) width) / ratio);
        }
        this.postFilter.onOutputSizeChanged(this.width, this.height);
    }

    public void setOffscreenBuffer(OffscreenBuffer offscreenBuffer) {
        this.offscreenBuffer = offscreenBuffer;
    }

    public void setSupportAlpha(boolean supportAlpha) {
        if (this.postFilter != null) {
            this.postFilter.setUniformFlag(supportAlpha);
        }
        if (this.alphaFilter != null) {
            // Looked up by name on each call; a program without the uniform returns -1 and the
            // value is skipped.
            int uniformLocation = GLES20.glGetUniformLocation(this.alphaFilter.getProgram(), "supportAlpha");
            if (uniformLocation != -1) {
                this.alphaFilter.setInteger(uniformLocation, supportAlpha ? 1 : 0);
            }
        }
    }

    @Override
    public void onDestroy() {
        this.alphaFilter.destroy();
        this.postFilter.destroy();
        if (this.offscreenBuffer != null) {
            this.offscreenBuffer.release();
            this.offscreenBuffer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        runPendingOnDrawTasks();
        // Pending tasks run even before init or in mode -1, so queued uniform changes are not lost
        // while drawing is suppressed.
        if (isInitialized() && this.mode != -1) {
            FrameBufferPool frameBufferPool = FrameBufferCache.getInstance(this.mContext);
            int srcTextureId = textureId;
            TextureFrameBuffer bufferTexture = null;
            if (this.offscreenBuffer != null) {
                // From here srcTextureId is the offscreen result, and bufferTexture holds it until
                // it is recycled or drawn.
                bufferTexture = this.offscreenBuffer.render(textureId);
                srcTextureId = bufferTexture.getTextureId();
            }
            if (this.mode != 0) {
                // The viewport must match the pooled framebuffer size, so the passes below render
                // at the reduced size.
                GLES20.glViewport(0, 0, this.width, this.height);
                TextureFrameBuffer passTexture = frameBufferPool.get2(this.width, this.height);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, passTexture.getFramebufferId());
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                // The MVP transform is applied in this first pass, which is why the final draw of
                // bufferTexture uses the identity matrix.
                this.alphaFilter.setMvpMatrix(this.mMvpMatrix);
                this.alphaFilter.onDraw(srcTextureId, cubeBuffer, GlBuffers.textureBuffer);
                // Once the alpha pass has read the offscreen result it goes back to the pool, and
                // bufferTexture is reused for the sharpened output.
                if (bufferTexture != null) {
                    bufferTexture.recycle();
                }
                bufferTexture = frameBufferPool.get2(this.width, this.height);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, bufferTexture.getFramebufferId());
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                this.postFilter.setOutputFrameBuffer(bufferTexture.getFramebufferId());
                this.postFilter.onDraw(passTexture.getTextureId(), GlBuffers.vertexBuffer, GlBuffers.textureBuffer);
                passTexture.recycle();
            }
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.mOutputFrameBuffer);
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            // Restores the full output viewport after the reduced passes changed it.
            GLES20.glViewport(0, 0, this.mOutputWidth, this.mOutputHeight);
            // Set when either the offscreen buffer or the reduced pass produced a texture; it is
            // drawn with plain vertex and texture coordinates, and the caller's cube and texture
            // buffers are not used.
            if (bufferTexture != null) {
                this.alphaFilter.setMvpMatrix(MatrixUtil.identityMatrix);
                this.alphaFilter.onDraw(bufferTexture.getTextureId(), GlBuffers.vertexBuffer, GlBuffers.textureBuffer);
                bufferTexture.recycle();
                return;
            }
            // Reached only in mode 0 without an offscreen buffer: the input is drawn straight to
            // the output with the caller's geometry.
            this.alphaFilter.setMvpMatrix(this.mMvpMatrix);
            this.alphaFilter.onDraw(srcTextureId, cubeBuffer, textureBuffer);
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        this.postFilter.init();
        this.alphaFilter.init();
        // Needs both programs created first, since setSupportAlpha queries a uniform location on
        // the alpha program.
        setSupportAlpha(true);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        this.alphaFilter.onOutputSizeChanged(width, height);
        // Runs after super so adjustOutputSize reads the new mOutputWidth and mOutputHeight when
        // computing the aspect ratio.
        applyModeSize();
    }
}
