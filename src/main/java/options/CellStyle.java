package options;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/**
 * Glide options that cut a list cell's cover to a square with rounded corners.
 */
public class CellStyle extends RequestOptions {
    private static final int CORNER_RADIUS_PX = 12;

    public CellStyle applyShape() {
        transform(new CenterCrop(), new RoundedCorners(CORNER_RADIUS_PX));
        return this;
    }
}
