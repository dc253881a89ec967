/*
 * Draws the input through a pass-through shader, then lets one selected two-input blend variant
 * draw over it into the same target. setFilterType maps a number to a variant, builds and
 * initialises it, and replays the stored opacity, output size and MVP matrix onto it. These
 * settings therefore survive a type change. The variant is destroyed when the type changes or this
 * filter is destroyed, and building or destroying variants needs the GL context current.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.opengl.Matrix;

import java.nio.FloatBuffer;

public class FilterTypeSwitcher extends GPUImageFilter {
    private TwoInputFilter currentFilter;
    /**
     * -1 means no variant yet, so the first setFilterType call with any other value creates one.
     */
    private int filterType = -1;
    private float opacity = 1.0f;
    private float[] mvpMatrix = new float[16];

    public FilterTypeSwitcher(Context context) {
        super(context,
                "uniform mat4 uMVPMatrix;attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}");
    }

    /**
     * Types 1 to 11 each pick a variant, and any other value, including 0 and negatives, falls
     * back to AlphaBlendFilter.
     */
    private TwoInputFilter createVariant(Context context, int requestedType) {
        switch (requestedType) {
            case 1:
                return new FilterVariant1(context);
            case 2:
                return new ScreenBlendFilter(context);
            case 3:
                return new FilterVariant3(context);
            case 4:
                return new AlphaOverlayFilter2(context);
            case 5:
                return new AlphaOverlayFilter(context);
            case 6:
                return new FilterVariant6(context);
            case 7:
                return new FilterVariant7(context);
            case 8:
                return new FilterVariant8(context);
            case 9:
                return new DifferenceBlendFilter(context);
            case 10:
                return new FilterVariant10(context);
            case 11:
                return new FilterVariant11(context);
            default:
                return new AlphaBlendFilter(context);
        }
    }

    public void applyMvpMatrix(float[] matrix) {
        // Keeps the array itself, not a copy, so later edits to it by the caller show up at the
        // next type change.
        mvpMatrix = matrix;
        if (currentFilter != null) {
            currentFilter.setMvpMatrix(matrix);
        }
    }

    public void setFilterType(int requestedType) {
        // Asking for the current type again keeps the existing variant and its state, such as a
        // texture set through setVariantParam.
        if (filterType != requestedType) {
            if (currentFilter != null) {
                currentFilter.destroy();
            }
            currentFilter = createVariant(mContext, requestedType);
            currentFilter.init();
            // Settings given before the variant existed are replayed here, and mvpMatrix is
            // identity unless applyMvpMatrix replaced it.
            currentFilter.onOutputSizeChanged(mOutputWidth, mOutputHeight);
            currentFilter.setAlpha(opacity);
            currentFilter.setMvpMatrix(mvpMatrix);
        }
        filterType = requestedType;
    }

    public void setOpacity(float alphaValue) {
        opacity = alphaValue;
        if (currentFilter != null) {
            currentFilter.setAlpha(alphaValue);
        }
    }

    /**
     * Forwards a texture id and ownership flag to the variant. With no variant chosen the call is
     * dropped, and a later type change starts from a fresh variant without it.
     */
    public void setVariantParam(int textureId, boolean owned) {
        if (currentFilter != null) {
            currentFilter.setTexture(textureId, owned);
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        // The base draw writes the input first, and the variant then draws over it with the same
        // buffers.
        super.onDraw(textureId, vertexBuffer, textureBuffer);
        if (currentFilter != null) {
            currentFilter.onDraw(textureId, vertexBuffer, textureBuffer);
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        // Resets the stored matrix in place, so if applyMvpMatrix ran before init, the caller's
        // array is overwritten too.
        Matrix.setIdentityM(mvpMatrix, 0);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        if (currentFilter != null) {
            currentFilter.onOutputSizeChanged(width, height);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (currentFilter != null) {
            currentFilter.destroy();
            currentFilter = null;
        }
        // Resetting to -1 makes the next setFilterType build a variant even for the type used
        // before.
        filterType = -1;
    }
}
