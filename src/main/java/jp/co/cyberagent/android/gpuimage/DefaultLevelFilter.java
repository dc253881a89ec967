/*
 * Runs the shared timed-effect pipeline with two decoded shader sources, reports itself as tied to
 * buffer size, and resets its level after each effect value update.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import strings.StringDecoder;

public class DefaultLevelFilter extends TimedEffectFilter {
    private static String fragmentShader = StringDecoder.decode("",
            "");

    public DefaultLevelFilter(final Context context) {
        super(context,
              StringDecoder.decode("",
                                   ""), fragmentShader);
    }

    @Override
    public boolean isBufferSizeRelatedFilter() {
        // Always returns true; this filter has no state that changes the answer.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onInit() {
        super.onInit();
    }

    @Override
    public void setEffectValue(final float effectValue) {
        // The parent handles the value first, so the fixed level set next is applied last.
        super.setEffectValue(effectValue);
        // The level is always kept at full strength, whatever the effect value.
        setLevel(1.0f);
    }
}
