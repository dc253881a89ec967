/*
 * Draws a mask outline from path data given to the constructor and fits it to the item rectangle.
 * Types 4 and 6 use fixed-ratio scaling instead of stretching both axes independently. drawContent
 * fits the path, appends the display matrix and draws it. getMaskType loads the named texture
 * drawable on first use.
 */
package app.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import app.gl.ImageUtils;

import androidx.core.graphics.PathParser;

import app.image.BitmapDecoder;

import com.jalralin.instashot.videoengine.PipItem;

class PathMask extends BaseMaskItem {
    private final String maskName = "PathMask";
    private final String textureName;
    private final RectF bounds3 = new RectF();
    private final Path maskPath;

    private final Matrix maskMatrix = new Matrix();

    PathMask(Context context, PipItem clip, String data, String textureName, int type) {
        super(context, clip, type);
        this.textureName = textureName;
        // If parsing gives null, bounds3 stays empty.
        this.maskPath = PathParser.createPathFromPathData(data);

        if (maskPath != null) {
            maskPath.computeBounds(bounds3, true);
        }
    }

    private void updateMatrix() {
        RectF rectF = getItemRectF();
        float newScaleX = rectF.width() / bounds3.width();
        float newScaleY = rectF.height() / bounds3.height();
        // Keeps the X scale but sets the path height to width / 1.0916845, so a width of 1091.6845
        // gives a height of 1000.
        if (type == 4) {
            // height follows the width at a fixed ratio
            float tmpScaleX = rectF.width() / 1.0916845f;
            newScaleY = tmpScaleX / bounds3.height();
        } else if (type == 6) {
            // both axes follow the height at a fixed ratio
            float verticalScale = 0.83984375F;
            float scaledVerSize = bounds3.width() / verticalScale;
            newScaleX = rectF.height() * verticalScale / bounds3.width();
            newScaleY = rectF.height() / scaledVerSize;
        }

        // Translates first, then scales about the rectangle centre, so the path stays centred on
        // the item.
        maskMatrix.reset();
        maskMatrix.postTranslate(
                rectF.centerX() - bounds3.centerX(),
                rectF.centerY() - bounds3.centerY()
        );
        maskMatrix.postScale(newScaleX, newScaleY,
                rectF.centerX(), rectF.centerY());
    }

    @Override
    public void drawContent(Canvas canvas) {
        updateDisplayMatrix();
        updateMatrix();

        fillPaint.setStrokeWidth(strokeWidth);
        // Must follow updateMatrix, which resets maskMatrix.
        maskMatrix.postConcat(displayMatrix);
        maskPath.transform(maskMatrix, outlinePath);
        canvas.drawPath(outlinePath, fillPaint);
    }

    @Override
    public float[] getControlPoints(float delta) {
        // Returns the four corners clockwise from top-left plus the centre, pushed out by delta
        // divided by the item sizes. Delta 20 with size 2 widens each side by 10.
        refreshPoints();
        float[] scaledSizes = getItemSizes();
        boundsF.set(itemPoints[0], itemPoints[1], itemPoints[4], itemPoints[5]);
        boundsF.inset(-delta / scaledSizes[0], -delta / scaledSizes[1]);
        return new float[]{
                boundsF.left, boundsF.top,
                boundsF.right, boundsF.top,
                boundsF.right, boundsF.bottom,
                boundsF.left, boundsF.bottom,
                boundsF.centerX(), boundsF.centerY(),
        };
    }

    @Override
    public int getMaskType() {
        // Id -1 means nothing is loaded yet. A bad decode returns -1 and is retried next time.
        if (textureHolder.getTextureId() == -1) {
            BitmapDecoder bitmapDecoder = new BitmapDecoder(context);
            Bitmap bitmap = bitmapDecoder.load(context, ImageUtils.drawableUri(context, textureName));
            if (!app.util.ImageUtils.isBitmapValid(bitmap)) {
                return -1;
            }
            textureHolder.update(bitmap);
        }
        return textureHolder.getTextureId();
    }
}
