/*
 * Stand-in for blend variant 7 of FilterTypeSwitcher, a two-input GPU filter of the gpuimage fork
 * whose shader this copy lacks. It keeps the second texture and alpha its caller sets
 * (TwoInputFilter) and draws its input unchanged (pass-through shader).
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

public class FilterVariant7 extends TwoInputFilter {

    public FilterVariant7(Context context) {
        super(context, GPUImageFilter.NO_FILTER_FRAGMENT_SHADER);
    }
}
