/*
 * Supplies the shader pair and texture target for drawing an external OES texture, through the
 * three hooks it overrides from Releasable. The vertex stage moves each vertex by uMVPMatrix and
 * each texture coordinate by uSTMatrix, so a caller can apply a SurfaceTexture's transform matrix
 * there.
 */
package render.effect;

import android.content.Context;
import android.opengl.GLES11Ext;

/**
 * Draws an external OES texture, such as one a SurfaceTexture streams into, into a 2D framebuffer.
 */
public class OesTextureConverter extends Releasable {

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
     * An external texture can be sampled only through samplerExternalOES, and that sampler needs
     * the GL_OES_EGL_image_external extension line at the top.
     */
    private static final String FRAGMENT_SHADER = "" +
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            " gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    public OesTextureConverter(Context context) {
        super(context);
    }

    @Override
    protected int getTextureTarget() {
        return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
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
