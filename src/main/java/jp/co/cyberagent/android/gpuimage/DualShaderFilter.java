/*
 * GPUImageFilter subclass that passes two StringDecoder results to its parent constructor and
 * exposes a third decoded string publicly.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

import strings.StringDecoder;

public class DualShaderFilter extends GPUImageFilter {

    public final static String shader = StringDecoder.decode("", "");

    public DualShaderFilter(Context context) {
        super(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    }
}
