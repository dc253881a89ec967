/*
 * Stand-in for a timed effect filter of the gpuimage fork (the one TimedEffectFilter.
 * createImageTimeConsumFilter names), whose shader this copy lacks. It keeps the timing and effect
 * values TimedEffectFilter's setters store and draws its input unchanged (pass-through shader).
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

public class p1_2 extends TimedEffectFilter {

    public p1_2(Context context) {
        super(context, GPUImageFilter.NO_FILTER_VERTEX_SHADER, GPUImageFilter.NO_FILTER_FRAGMENT_SHADER);
    }
}
