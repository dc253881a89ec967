/*
 * Configures a ShaderFilter2 with one fixed decoded shader source, passed to its constructor, and
 * adds no behaviour of its own.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

import strings.StringDecoder;

public class SimpleShaderFilter extends ShaderFilter2 {
    public static final String shaderCode = StringDecoder.decode("","");
    public SimpleShaderFilter(Context context) {
        super(context, StringDecoder.decode("",""));
    }
}
