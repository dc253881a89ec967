/*
 * A GLFilter that samples GL_TEXTURE_EXTERNAL_OES textures through its own shader pair. Only the
 * texture target and the shader sources differ from the base class.
 */
package app.filter;

import android.content.Context;
import android.opengl.GLES11Ext;

import strings.StringDecoder;

/**
 * 外部OES材质Renderer（GL_TEXTURE_EXTERNAL_OES）
 */
public class ExternalTextureRenderer extends GLFilter {

    private final String vertexShader = StringDecoder.decode("", "");
    private final String fragmentShader = StringDecoder.decode("", "");

    /**
     * Static, so every instance reports the same texture target.
     */
    private static int externalTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;

    public ExternalTextureRenderer(Context context) {
        super(context);
    }

    @Override
    public String getFragmentShader() {
        return fragmentShader;
    }

    @Override
    public int getTextureTarget() {
        return externalTarget;
    }

    @Override
    public String getVertexShader() {
        return vertexShader;
    }

}
