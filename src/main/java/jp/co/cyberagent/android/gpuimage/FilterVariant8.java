/*
 * A TwoInputFilter built by passing one decoded string to the parent constructor.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

import strings.StringDecoder;

public class FilterVariant8
    extends TwoInputFilter {

    public static final String fragmentShader = StringDecoder.decode("", "");

    public FilterVariant8(Context context) {
        super(context, StringDecoder.decode("", ""));
    }
}
