/*
 * Runs a fragment shader that GPUImageNativeLibrary returns for a tile-filter key, paired with a
 * vertex shader that multiplies positions by uMVPMatrix. Java drives two uniforms, a two-component
 * "scale" and a four-component "corners". Both are kept in arrays so onInitialized can send them
 * once onInit has looked up their locations.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.opengl.GLES20;

public class CornerFilter extends GPUImageFilter {

    /**
     * Stays at (2, 1) until setScale writes it; every write also uploads the new values.
     */
    private final float[] scaleVector = {2f, 1f};
    /**
     * Holds top-left, top-right, bottom-left and bottom-right in that order, each 0.3 by default.
     */
    private final float[] cornerVector = {0.3f, 0.3f, 0.3f, 0.3f};

    private int cornersLocation;
    private int scaleLocation;

    public CornerFilter(Context context) {
        super(context, "uniform mat4 uMVPMatrix;" +
                "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = uMVPMatrix * position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", GPUImageNativeLibrary.a(context, ShaderKey.KEY_GPUImageModeTileFilterFragmentShader));
    }

    private void setScale(float x, float y) {
        scaleVector[0] = x;
        scaleVector[1] = y;
        setFloatVec2(scaleLocation, scaleVector);
    }

    /**
     * Scales by the input aspect ratio relative to the output aspect ratio. On outputs longer than
     * 2:1 it also widens the angle by ratioScreen / 2. Example: with output 1080x2400, input
     * 1000x1000 and angle 1.8, ratioWithinScreen is 1 / 0.45 ≈ 2.222 and ratioScreen ≈ 2.222, so
     * angle becomes 2.0. The portrait branch then sets scale (0.9, 2.0).
     */
    private void computeScale(int width, int height, float angle) {
        final int w = mOutputWidth;
        final int h = mOutputHeight;
        float ratioWithinScreen = width * 1f / height / (w * 1f / h);
        float ratioScreen = Math.max(w, h) * 1f / Math.min(w, h);
        if (ratioScreen > 2f) {
            angle *= ratioScreen / 2f;
        }
        if (mOutputWidth > mOutputHeight) {
            setScale(angle, ratioWithinScreen * angle);
        } else {
            setScale(angle / ratioWithinScreen, angle);
        }
    }

    public void setCorners(float tl, float tr, float bl, float br) {
        cornerVector[0] = tl;
        cornerVector[1] = tr;
        cornerVector[2] = bl;
        cornerVector[3] = br;
        setFloatVec4(cornersLocation, cornerVector);
    }

    /**
     * Does nothing until the output size is known and positive in both dimensions, and always uses
     * the fixed angle 1.8.
     */
    public void updateForSize(int width, int height) {
        if (mOutputWidth > 0 && mOutputHeight > 0) {
            computeScale(width, height, 1.8f);
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        cornersLocation = GLES20.glGetUniformLocation(mGLProgId, "corners");
        scaleLocation = GLES20.glGetUniformLocation(mGLProgId, "scale");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Re-sends the stored scale and corners now that their locations exist.
        setScale(scaleVector[0], scaleVector[1]);
        setCorners(cornerVector[0], cornerVector[1], cornerVector[2], cornerVector[3]);
    }
}
