/*
 * Stand-in for the item bitmap filter of style 1 of jp.co.cyberagent.android.gpuimage.FilterCache,
 * a GPU filter of the gpuimage fork whose shader this copy lacks. It keeps the matrix parameters
 * its caller applies and draws its input unchanged (the base's pass-through shader).
 */
package filter;

import android.content.Context;

import gpu.filter.AbstractBitmapFilter;
import jp.co.cyberagent.android.gpuimage.entity.MatrixParams;

public class InputSurface extends AbstractBitmapFilter {
    private MatrixParams params;

    public InputSurface(Context context) {
        super(context);
    }

    @Override
    public void applyFilter(MatrixParams params) {
        this.params = params;
    }
}
