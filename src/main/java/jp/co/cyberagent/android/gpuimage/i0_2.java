package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

import strings.StringDecoder;

public class i0_2
    extends TwoInputFilter {

    public static final String fragmentShader = StringDecoder.decode("", "");

    public i0_2(Context context) {
        super(context, StringDecoder.decode("", ""));
    }
}
