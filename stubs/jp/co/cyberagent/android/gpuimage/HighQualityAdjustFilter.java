/*
 * Stand-in for the high-quality variant of the fork's tools (adjust) filter AdjustFilter, whose shader this
 * copy lacks. It keeps every parameter AdjustFilter's setters store and draws its input unchanged
 * (pass-through shader).
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

public class HighQualityAdjustFilter extends AdjustFilter {

    public HighQualityAdjustFilter(Context context) {
        super(context, GPUImageFilter.NO_FILTER_VERTEX_SHADER, GPUImageFilter.NO_FILTER_FRAGMENT_SHADER);
    }
}
