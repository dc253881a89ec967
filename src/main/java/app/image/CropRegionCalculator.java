package app.image;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.SizeF;

import app.gl.ImageUtils;

import jp.co.cyberagent.android.gpuimage.l_2;

public class CropRegionCalculator {

    /**
     * Each edge is divided by the bound size, so a rect inside the bounds maps to 0..1. For
     * example, left 50 in width 200 gives 0.25.
     */
    private l_2 toNormalizedRect(SizeF boundSize, RectF rect) {
        l_2 resultRect = new l_2();
        resultRect.a = rect.left / boundSize.getWidth();
        resultRect.b = rect.top / boundSize.getHeight();
        resultRect.c = rect.right / boundSize.getWidth();
        resultRect.d = rect.bottom / boundSize.getHeight();
        return resultRect;
    }

    public l_2 computeCropRect(int imageWidth, int imageHeight, PointF faceCenter, int radius, int containerWidth, int containerHeight) {
        SizeF imageSize = new SizeF(imageWidth, imageHeight);
        SizeF canvasSize = new SizeF(containerWidth, containerHeight);
        // radius scales the image size before it is fitted into the container and placed around
        // faceCenter.
        SizeF scaledImageSize = new SizeF(imageSize.getWidth() * radius, imageSize.getHeight() * radius);
        SizeF fittedImageSize = ImageUtils.fitSizeToBounds(canvasSize, scaledImageSize);
        RectF cropRect = ImageUtils.rectAround(faceCenter, fittedImageSize);
        // Normalized against the image size, not the container size.
        return toNormalizedRect(imageSize, cropRect);
    }
}
