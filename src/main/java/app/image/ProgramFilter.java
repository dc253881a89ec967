/*
 * Two-input GPUImage filter built from two shader strings and a label produced by StringDecoder.
 */
package app.image;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.TwoInputFilter;
import strings.StringDecoder;

public class ProgramFilter extends TwoInputFilter {
    public final static String label = StringDecoder.decode("", "");

    public ProgramFilter(Context context) {
        super(context, StringDecoder.decode("", ""),
                StringDecoder.decode("", ""));
    }
}
