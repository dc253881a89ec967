/*
 * Subclasses GPUImageFilter, handing the parent constructor a Context plus two decoded strings.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import strings.StringDecoder;

public class ShaderFilter extends GPUImageFilter {

    private static final String LABEL = StringDecoder.decode("",
                    "");

    public ShaderFilter(Context context) {
        // Both strings are decoded again each time an instance is constructed.
        super(context, StringDecoder.decode("",
                        ""),
                        StringDecoder.decode("",
                        ""));
    }

}
