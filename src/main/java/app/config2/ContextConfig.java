/*
 * Builds a DefaultFilter from a Context and two StringDecoder.decode results, adding no behaviour.
 */
package app.config2;

import android.content.Context;
import strings.StringDecoder;

public class ContextConfig extends DefaultFilter {
    private static final String tag = StringDecoder.decode("", "");

    public ContextConfig(Context context) {
        // Passes the context and both strings straight to the superclass; nothing is stored here.
        super(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    }
}
