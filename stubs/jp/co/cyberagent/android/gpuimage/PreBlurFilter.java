/*
 * Stand-in for the blur pre-pass filter of the gpuimage fork whose shader this copy lacks (run by
 * app.mosaic.MosaicFilter before the mosaic shape is drawn, as a(offset, 2)). It keeps the values
 * its caller sets and draws its input unchanged (the base's pass-through shader).
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

public class PreBlurFilter extends GPUImageFilter {
    private float offset;
    private int mode;

    public PreBlurFilter(Context context) {
        super(context);
    }

    public void a(float offset, int mode) {
        this.offset = offset;
        this.mode = mode;
    }
}
