package app.config2;

import android.content.Context;

/**
 * Animation filter of the first special category pair (ids 34 and 35).
 */
public class ContextBanner extends DefaultFilter {

    public ContextBanner(Context context) {
        super(context);
    }
}
