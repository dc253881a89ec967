/*
 * Stand-in for the lookup-image (bitmap) filter of the gpuimage fork, whose shader this copy lacks.
 * It keeps the lookup bitmap and the alpha its callers set (TwoInputFilter.setBitmap / setAlpha)
 * and draws its input unchanged (pass-through shader).
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

public class LookupFilter extends TwoInputFilter {

    public LookupFilter(Context context) {
        super(context, GPUImageFilter.NO_FILTER_FRAGMENT_SHADER);
    }
}
