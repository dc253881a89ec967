package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

import strings.StringDecoder;

public class i0_2
    extends e1_2 {

    public static final String fragmentShader = StringDecoder.decode("", "");

    public i0_2(Context context) {
        super(context, StringDecoder.decode("", ""));
    }
}
