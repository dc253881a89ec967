/*
 * A GLFilter that samples ordinary GL_TEXTURE_2D textures through its own shader pair. The chain
 * uses it for the crop mask, and the bitmap overlay and output renderers extend it.
 */
package app.filter;

import android.content.Context;
import android.opengl.GLES20;

import strings.StringDecoder;

public class Texture2dRenderer extends GLFilter {

    private final String vertexShader = StringDecoder.decode("", "");
    private final String fragmentShader = StringDecoder.decode("", "");

    public Texture2dRenderer(Context context) {
        super(context);
    }

    @Override
    public String getFragmentShader() {
        return fragmentShader;
    }

    @Override
    public int getTextureTarget() {
        return GLES20.GL_TEXTURE_2D;
    }

    @Override
    public String getVertexShader() {
        return vertexShader;
    }

}
