package gpu.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.entity.MatrixParams;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * A filter over the whole frame whose look is set from an item's matrix parameters.
 */
public abstract class AbstractBitmapFilter extends GPUImageFilter {

    public AbstractBitmapFilter(Context context) {
        super(context);
    }

    public AbstractBitmapFilter(Context context, String vertexShader, String fragmentShader) {
        super(context, vertexShader, fragmentShader);
    }

    public abstract void applyFilter(MatrixParams params);
}
