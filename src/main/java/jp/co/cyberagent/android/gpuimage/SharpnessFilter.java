/*
 * Sets up a two-pass texture-sampling filter whose two pass scales both come from one sharpness
 * value, with shader sources supplied through StringDecoder. setSharpness stores the new value at
 * once but defers updateTexelSizes to runOnDraw, so the recomputation happens on a later draw.
 * setUniformFlag walks the child filters and sets an integer uniform only on those whose program
 * declares it.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.opengl.GLES20;

import java.util.Iterator;

import strings.StringDecoder;

public class SharpnessFilter extends TwoPassTextureSamplingFilter {
    public static final String fragmentShader = StringDecoder.decode("",
            "");
    public static final String vertexShader = StringDecoder.decode("",
            "");
    protected float sharpness;

    public SharpnessFilter(Context mContext) {
        // Defaults sharpness to 1.0f.
        this(mContext, 1.0f);
    }

    public SharpnessFilter(Context mContext, float sharpness) {
        super(mContext,
                StringDecoder.decode("",
                ""),
                StringDecoder.decode("",
                ""),
                StringDecoder.decode("",
                ""),
                StringDecoder.decode("",
                ""));
        this.sharpness = sharpness;
    }

    @Override // TwoPassTextureSamplingFilter
    public float getFirstPassScale() {
        // Both passes return the same factor, so they are always scaled identically.
        return this.sharpness;
    }

    @Override // TwoPassTextureSamplingFilter
    public float getSecondPassScale() {
        return this.sharpness;
    }

    public void setSharpness(float sharpness) {
        this.sharpness = sharpness;
        // Texel sizes are recomputed later through the draw queue rather than in this call.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                SharpnessFilter.this.updateTexelSizes();
            }
        });
    }

    // Sets the flag uniform on every pass whose program declares it.
    public void setUniformFlag(boolean enabled) {
        Iterator<GPUImageFilter> it = this.filters.iterator();
        while (it.hasNext()) {
            GPUImageFilter next = it.next();
            int location = GLES20.glGetUniformLocation(next.getProgram(),
                    StringDecoder.decode("", ""));
            // glGetUniformLocation yields -1 when the program lacks the uniform, so such passes
            // are skipped.
            if (location != -1) {
                // The boolean is sent as 1 or 0 because the uniform is set as an integer.
                next.setInteger(location, enabled ? 1 : 0);
            }
        }
    }
}
