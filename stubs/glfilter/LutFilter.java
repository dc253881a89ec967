/*
 * Stand-in for the lookup-table (LUT) colour filter of the render engine, whose shader and lookup
 * tables this copy lacks. It keeps the LUT id and intensity its callers set, applies the flip to its
 * matrix, and draws its input unchanged (GLFilter's pass-through shader).
 */
package glfilter;

import android.content.Context;
import android.opengl.Matrix;

import app.filter.GLFilter;

public class LutFilter extends GLFilter {
    private int lutId = -1;
    private float lutIntensity = 1.0f;

    public LutFilter(Context context) {
        super(context);
    }

    public void setLutId(int lutId) {
        this.lutId = lutId;
    }

    public void setLutIntensity(float lutIntensity) {
        this.lutIntensity = lutIntensity;
    }

    public void setFlip(boolean horizontal, boolean vertical) {
        Matrix.setIdentityM(mvpMatrix, 0);
        Matrix.scaleM(mvpMatrix, 0, horizontal ? -1 : 1, vertical ? -1 : 1, 1);
    }
}
