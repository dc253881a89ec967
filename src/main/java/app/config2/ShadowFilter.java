package app.config2;

import android.content.Context;

/**
 * Animation filter of the second special category pair (ids 36 and 37).
 */
public class ShadowFilter extends DefaultFilter {

    public ShadowFilter(Context context) {
        super(context);
    }
}
