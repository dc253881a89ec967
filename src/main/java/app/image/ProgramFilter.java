package app.image;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.e1_2;
import strings.StringDecoder;

public class ProgramFilter extends e1_2 {
    public final static String label = StringDecoder.decode("", "");

    public ProgramFilter(Context context) {
        super(context, StringDecoder.decode("", ""),
                StringDecoder.decode("", ""));
    }
}
