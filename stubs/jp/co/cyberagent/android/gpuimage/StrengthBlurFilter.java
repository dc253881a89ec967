/*
 * Stand-in for the blur filter of the gpuimage fork whose shader this copy lacks (the blur pass of
 * app.mosaic.MosaicBlurFilter, set with setStrength). It keeps the value its caller sets and draws
 * its input unchanged (the base's pass-through shader).
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

public class StrengthBlurFilter extends GPUImageFilter {
    private float strength;

    public StrengthBlurFilter(Context context) {
        super(context);
    }

    public void setStrength(float strength) {
        this.strength = strength;
    }
}
