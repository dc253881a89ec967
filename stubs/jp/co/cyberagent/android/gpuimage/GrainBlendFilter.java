/*
 * Stand-in for a two-input GPU filter of the gpuimage fork whose shader this copy lacks (the blend
 * pass of the tools filter AdjustFilter that mixes its grain frame into the input). It keeps the second
 * texture its caller sets and draws its input unchanged (pass-through shader).
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

public class GrainBlendFilter extends TwoInputFilter {

    public GrainBlendFilter(Context context) {
        super(context, GPUImageFilter.NO_FILTER_FRAGMENT_SHADER);
    }
}
