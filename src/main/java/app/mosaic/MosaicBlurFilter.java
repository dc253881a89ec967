/*
 * Mosaic variant that first blurs the incoming image into a cached frame buffer with a
 * StrengthBlurFilter at params.strength. It then runs the base mosaic shader with that blurred
 * texture as its first input. Both passes use the output size, and the output frame buffer is
 * bound again between them.
 */
package app.mosaic;

import android.content.Context;

import app.gl.FrameBufferCache;
import app.gl.GlBuffers;
import app.gl.TextureFrameBuffer;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;
import jp.co.cyberagent.android.gpuimage.StrengthBlurFilter;
import jp.co.cyberagent.android.gpuimage.ShaderKey;

import static android.opengl.GLES20.*;

public class MosaicBlurFilter extends MosaicFilter {
    private StrengthBlurFilter blurFilter;

    public void initFilter() {
        blurFilter = new StrengthBlurFilter(mContext);
        blurFilter.init();
        mIsInitialized = true;
    }

    /**
     * The texture id is read before recycle hands the frame back to the cache; onDraw samples that
     * texture in the draw that follows.
     */
    private int renderBlurToTexture(int sourceTextureId) {
        TextureFrameBuffer blurredFrame = FrameBufferCache.getInstance(mContext).get2(mOutputWidth, mOutputHeight);
        glBindFramebuffer(GL_FRAMEBUFFER, blurredFrame.getFramebufferId());
        blurFilter.onOutputSizeChanged(mOutputWidth, mOutputHeight);
        blurFilter.setOutputFrameBuffer(blurredFrame.getFramebufferId());
        blurFilter.setStrength(params.strength);
        glViewport(0, 0, mOutputWidth, mOutputHeight);
        glClearColor(0, 0, 0, 0);
        blurFilter.onDraw(sourceTextureId, GlBuffers.vertexBuffer, GlBuffers.textureBuffer);

        int textureId = blurredFrame.getTextureId();
        blurredFrame.recycle();
        return textureId;
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        int blurredTextureId = renderBlurToTexture(textureId);
        // The blur pass left its own frame buffer bound, so the filter's output frame buffer is
        // bound again before the final draw.
        glBindFramebuffer(GL_FRAMEBUFFER, mOutputFrameBuffer);
        glViewport(0, 0, mOutputWidth, mOutputHeight);
        glClearColor(0, 0, 0, 0);
        super.onDraw(blurredTextureId, cubeBuffer, textureBuffer);
    }

    /**
     * The fragment shader argument is what GPUImageNativeLibrary returns for the blur mosaic key;
     * initFilter then builds the blur helper.
     */
    public MosaicBlurFilter(Context context) {
        super(context, GPUImageNativeLibrary.a(context, ShaderKey.KEY_GPUMosaicBlurFilterFragmentShader));
        initFilter();
    }
}
