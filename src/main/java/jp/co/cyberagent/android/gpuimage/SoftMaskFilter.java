package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

/**
 * Keeps the image where a mask bitmap is opaque: the alpha of the second input, softened over
 * its neighbours so that the cut edge is smooth, scales the color and alpha of the image.
 */
public class SoftMaskFilter extends TwoInputFilter {
    private static final String FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform highp float aspectRatio;\n" +
            "void main()\n" +
            "{\n" +
            "    highp vec2 step = vec2(0.0015, 0.0015 * aspectRatio);\n" +
            "    lowp float mask = texture2D(inputImageTexture2, textureCoordinate2).a * 0.4\n" +
            "        + texture2D(inputImageTexture2, textureCoordinate2 + vec2(step.x, 0.0)).a * 0.15\n" +
            "        + texture2D(inputImageTexture2, textureCoordinate2 - vec2(step.x, 0.0)).a * 0.15\n" +
            "        + texture2D(inputImageTexture2, textureCoordinate2 + vec2(0.0, step.y)).a * 0.15\n" +
            "        + texture2D(inputImageTexture2, textureCoordinate2 - vec2(0.0, step.y)).a * 0.15;\n" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate) * mask;\n" +
            "}";

    private int aspectRatioLocation = -1;
    private float aspectRatio = 1f;

    public SoftMaskFilter(Context context) {
        super(context, FRAGMENT_SHADER);
    }

    /** The width over the height of the image, so that the edge is softened evenly. */
    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        setFloat(aspectRatioLocation, aspectRatio);
    }

    /** The mask; with recycle it is recycled once uploaded. */
    public void setMask(Bitmap mask, boolean recycle) {
        setBitmap(mask, recycle);
    }

    @Override
    public void onInit() {
        super.onInit();
        aspectRatioLocation = GLES20.glGetUniformLocation(getProgram(), "aspectRatio");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloat(aspectRatioLocation, aspectRatio);
    }
}
