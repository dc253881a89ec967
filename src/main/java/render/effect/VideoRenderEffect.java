/*
 * Supplies the shader pair and texture target for drawing an ordinary 2D texture, through the
 * three hooks it overrides from Releasable. The vertex shader matches the OES variant's, so the
 * same uMVPMatrix and uSTMatrix apply, and only the sampler differs.
 */
package render.effect;

import android.content.Context;
import android.opengl.GLES20;

/**
 * Draws a 2D texture, such as a frame an earlier pass rendered, into a framebuffer.
 */
public class VideoRenderEffect extends Releasable {

    private static final String VERTEX_SHADER = "" +
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uSTMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            " gl_Position = uMVPMatrix * aPosition;\n" +
            " vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" +
            "}\n";

    /**
     * Uses a plain sampler2D and needs no extension line, matching the GL_TEXTURE_2D target
     * returned below.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "void main() {\n" +
            " gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    public VideoRenderEffect(Context context) {
        super(context);
    }

    @Override
    protected int getTextureTarget() {
        return GLES20.GL_TEXTURE_2D;
    }

    @Override
    protected String getFragmentShader() {
        return FRAGMENT_SHADER;
    }

    @Override
    protected String getVertexShader() {
        return VERTEX_SHADER;
    }
}
