/*
 * Stand-in for a single-parameter GPU filter of the gpuimage fork whose shader this copy lacks (one of
 * the three passes of the particle/transition filter group in GroupFilterRenderer and
 * FilterGroupRenderer). It keeps the value its callers set and draws its input unchanged (the
 * base's pass-through shader).
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

public class j0_2 extends GPUImageFilter {
    private float value;

    public j0_2(Context context) {
        super(context);
    }

    public void a(float value) {
        this.value = value;
    }
}
