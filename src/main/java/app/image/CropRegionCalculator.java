/*
 * Builds a crop region centred on a face point and returns it in coordinates normalised to the
 * source image size.
 */
package app.image;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.SizeF;

import app.gl.ImageUtils;

import jp.co.cyberagent.android.gpuimage.TextureRegion;

public class CropRegionCalculator {

    /**
     * Divides each edge by the bound's width or height: left 50 in a 200-wide bound gives 0.25. A
     * rect reaching past the bound gives values outside 0..1, and a zero-size bound yields
     * infinity or NaN.
     */
    private TextureRegion toNormalizedRect(SizeF boundSize, RectF rect) {
        TextureRegion resultRect = new TextureRegion();
        resultRect.left = rect.left / boundSize.getWidth();
        resultRect.top = rect.top / boundSize.getHeight();
        resultRect.right = rect.right / boundSize.getWidth();
        resultRect.bottom = rect.bottom / boundSize.getHeight();
        return resultRect;
    }

    public TextureRegion computeCropRect(int imageWidth, int imageHeight, PointF faceCenter, int radius, int containerWidth, int containerHeight) {
        SizeF imageSize = new SizeF(imageWidth, imageHeight);
        SizeF canvasSize = new SizeF(containerWidth, containerHeight);
        // radius scales both image dimensions, e.g. 100x50 with radius 2 gives 200x100, before
        // ImageUtils.fitSizeToBounds fits that size to the container.
        SizeF scaledImageSize = new SizeF(imageSize.getWidth() * radius, imageSize.getHeight() * radius);
        SizeF fittedImageSize = ImageUtils.fitSizeToBounds(canvasSize, scaledImageSize);
        RectF cropRect = ImageUtils.rectAround(faceCenter, fittedImageSize);
        return toNormalizedRect(imageSize, cropRect);
    }
}
