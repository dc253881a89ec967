/*
 * Stand-in for the two-input layer filter of the gpuimage fork whose shader this copy lacks (the
 * layer pass of LayerBlendGroupFilter and TransformOverlayGroup). It keeps the layer texture
 * (TwoInputFilter.setTexture) and the layer flag its callers set and draws its input unchanged
 * (pass-through shader).
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

public class LayerBlendFilter extends TwoInputFilter {
    private boolean flagged;

    public LayerBlendFilter(Context context) {
        super(context, GPUImageFilter.NO_FILTER_FRAGMENT_SHADER);
    }

    public void h(boolean flagged) {
        this.flagged = flagged;
    }
}
