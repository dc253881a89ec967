/*
 * Two-input filter that passes a StringDecoder result to the TwoInputFilter constructor and
 * exposes another decoded string publicly.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

import strings.StringDecoder;

public class BasicShaderFilter extends TwoInputFilter {

    public final static String shader = StringDecoder.decode("", "");

    public BasicShaderFilter(Context context) {
        super(context, StringDecoder.decode("", ""));
    }
}
