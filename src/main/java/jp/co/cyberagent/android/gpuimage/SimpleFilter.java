/*
 * Defines a filter that passes ShaderFilter2 the context and a single decoded shader source,
 * adding nothing beyond that constructor.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

import strings.StringDecoder;

public class SimpleFilter extends ShaderFilter2 {

    public static final String shaderSource = StringDecoder.decode("",
            "");

    public SimpleFilter(final Context context) {
        super(context,
                StringDecoder.decode("",
                ""));
    }
}
