package gpu.filter;

import android.content.Context;

/**
 * A bitmap filter drawn around a point of the frame: the item's centre x, y and its size, as
 * fractions of the output.
 */
public abstract class CenteredBitmapFilter extends AbstractBitmapFilter {

    public CenteredBitmapFilter(Context context) {
        super(context);
    }

    public CenteredBitmapFilter(Context context, String vertexShader, String fragmentShader) {
        super(context, vertexShader, fragmentShader);
    }

    public abstract void setCenterAndSize(float[] centerAndSize);
}
