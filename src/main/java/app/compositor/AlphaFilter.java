/*
 * Draws a 2D texture with each color channel multiplied by one uniform factor while the sampled
 * alpha is copied through unchanged. setAlpha stores the clamped factor, initHandles looks up its
 * uniform once the base class has set up the program, and onPreDraw uploads it before each draw,
 * so a new value takes effect on the next draw.
 */
package app.compositor;

import android.content.Context;
import android.opengl.GLES20;

import render.effect.Releasable;

/**
 * 按透明度缩放颜色分量的滤镜，输出的 Alpha 通道保持输入值不变
 */
public class AlphaFilter extends Releasable {
    public AlphaFilter(Context context) {
        super(context);
    }

    // 透明度
    private float alpha;
    /**
     * Filled by initHandles, which has to run before onPreDraw uploads alpha through it.
     */
    private int alphaLocation;

    @Override
    public void initHandles() {
        super.initHandles();
        alphaLocation = GLES20.glGetUniformLocation(program, "alpha");
    }

    private final String vertexShaderSource = "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uSTMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            " gl_Position = uMVPMatrix * aPosition;\n" +
            " vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" +
            "}\n";

    /**
     * alpha starts at 0, so a draw before any setAlpha call gives black RGB with the texture's own
     * alpha.
     */
    private final String fragmentShaderSource = "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            " uniform highp float alpha;\n" +
            "void main ()\n" +
            "{\n" +
            "highp vec4 col = texture2D(sTexture, vTextureCoord);\n" +
            "gl_FragColor.rgb = col.rgb * alpha;\n" +
            "gl_FragColor.a = col.a;\n" +
            "}\n";

    @Override
    public String getFragmentShader() {
        return fragmentShaderSource;
    }

    @Override
    public int getTextureTarget() {
        return GLES20.GL_TEXTURE_2D;
    }

    @Override
    public String getVertexShader() {
        return vertexShaderSource;
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        GLES20.glUniform1f(alphaLocation, alpha);
    }

    public void setAlpha(float alpha) {
        // Clamps into [0, 1], e.g. 1.4 becomes 1 and -0.2 becomes 0.
        this.alpha = Math.min(Math.max(0, alpha), 1);
    }
}
