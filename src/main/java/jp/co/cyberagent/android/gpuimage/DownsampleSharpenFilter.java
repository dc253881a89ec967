package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import app.image.FrameBuffer;
import app.image.LruTextureCache;
import app.image.QuadBuffers;
import app.image.TextureCache;
import app.util.MatrixUtils;
import strings.StringDecoder;

public class DownsampleSharpenFilter extends k0_2 {
    public static final String DEFAULT_NAME = StringDecoder.decode("", "");
    private MultiPassDownsampler downsampleChain;
    private int width = Integer.MAX_VALUE;
    private int height = Integer.MAX_VALUE;
    private int mode = -1;
    private SharpnessFilter sharpnessFilter;
    private k0_2 compositeFilter;

    public DownsampleSharpenFilter(Context context) {
        super(context);
        this.sharpnessFilter = new SharpnessFilter(context);
        this.compositeFilter = new k0_2(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    }

    private void updateTargetSize() {
        int size;
        switch (this.mode) {
            case -1:
            case 0:
            case 1:
                size = 256;
                break;
            case 2:
                size = 64;
                break;
            case 3:
                size = 12;
                break;
            case 4:
                size = 6;
                break;
            case 5:
                size = 512;
                break;
            default:
                return;
        }
        setTargetSize(size, size);
    }

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }

    public void setMode(int i) {
        this.mode = i;
    }

    public void setSharpness(float f) {
        this.sharpnessFilter.setSharpness(f);
    }

    public void setTargetSize(int i, int i2) {
        this.width = i;
        this.height = i2;
        float f = (float) this.mOutputWidth / this.mOutputHeight;
        if (f > 1.0f) {
            this.width = Math.round(f * i2);
        } else {
            this.height = Math.round(i / f);
        }
        this.sharpnessFilter.onOutputSizeChanged(this.width, this.height);
    }

    public void setDownsampleChain(MultiPassDownsampler downsampleChain) {
        this.downsampleChain = downsampleChain;
    }

    public void applyUniformFlag(boolean z) {
        SharpnessFilter sharpnessFilter = this.sharpnessFilter;
        if (sharpnessFilter != null) {
            sharpnessFilter.setUniformFlag(z);
        }
        k0_2 imageFilter = this.compositeFilter;
        if (imageFilter != null) {
            int glGetUniformLocation = GLES20.glGetUniformLocation(imageFilter.getProgram(), StringDecoder.decode("", ""));
            if (glGetUniformLocation != -1) {
                this.compositeFilter.setInteger(glGetUniformLocation, z ? 1 : 0);
            }
        }
    }

    @Override
    public void onDestroy() {
        this.compositeFilter.destroy();
        this.sharpnessFilter.destroy();
        MultiPassDownsampler downsampleChain = this.downsampleChain;
        if (downsampleChain != null) {
            downsampleChain.release();
            this.downsampleChain = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDraw(int i, FloatBuffer floatBuffer, FloatBuffer floatBuffer2) {
        FrameBuffer frameBuffer;
        TextureCache lruTextureCache;
        runPendingOnDrawTasks();
        if (isInitialized()) {
            if (this.mode == -1) {
                return;
            }
            lruTextureCache = LruTextureCache.getInstance(this.mContext);
            if (this.downsampleChain != null) {
                FrameBuffer downsampled = this.downsampleChain.renderDownsample(i);
                i = downsampled.getTextureId();
                frameBuffer = downsampled;
            } else {
                frameBuffer = null;
            }
            if (this.mode != 0) {
                GLES20.glViewport(0, 0, this.width, this.height);
                FrameBuffer frameBuffer2 = lruTextureCache.get2(this.width, this.height);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer2.getFramebufferId());
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                this.compositeFilter.setMvpMatrix(this.mMvpMatrix);
                this.compositeFilter.onDraw(i, floatBuffer, QuadBuffers.textureBuffer);
                if (frameBuffer != null) {
                    frameBuffer.release();
                }
                frameBuffer = lruTextureCache.get2(this.width, this.height);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer.getFramebufferId());
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                this.sharpnessFilter.setOutputFrameBuffer(frameBuffer.getFramebufferId());
                this.sharpnessFilter.onDraw(frameBuffer2.getTextureId(), QuadBuffers.vertexBuffer, QuadBuffers.textureBuffer);
                frameBuffer2.release();
            }
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.mOutputFrameBuffer);
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            GLES20.glViewport(0, 0, this.mOutputWidth, this.mOutputHeight);
            if (frameBuffer != null) {
                this.compositeFilter.setMvpMatrix(MatrixUtils.identityMatrix);
                this.compositeFilter.onDraw(frameBuffer.getTextureId(), QuadBuffers.vertexBuffer, QuadBuffers.textureBuffer);
                frameBuffer.release();
                return;
            }
            this.compositeFilter.setMvpMatrix(this.mMvpMatrix);
            this.compositeFilter.onDraw(i, floatBuffer, floatBuffer2);
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        this.sharpnessFilter.init();
        this.compositeFilter.init();
        applyUniformFlag(true);
    }

    @Override
    public void onOutputSizeChanged(int i, int i2) {
        super.onOutputSizeChanged(i, i2);
        this.compositeFilter.onOutputSizeChanged(i, i2);
        updateTargetSize();
    }
}
