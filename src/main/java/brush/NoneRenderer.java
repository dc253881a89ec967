package brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.edit.model.ItemState;

/**
 * Fallback for unknown types. It never draws and leaves the target as it is.
 */
public class NoneRenderer extends EffectRenderer {
    public NoneRenderer(Context context, ItemState selector, int type) {
        super(context, selector, type);
    }

    @Override
    protected void draw(Canvas canvas) {
        // no need to do anything
    }

    @Override
    public Bitmap apply(Bitmap target, Bitmap src) {
        return target;
    }

    @Override
    protected void prepare(Bitmap src) {
        // no need to do anything
    }

    @Override
    protected void configure(Bitmap src) {
        // no need to do anything
    }
}
