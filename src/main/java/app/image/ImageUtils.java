/*
 * Static helpers for image sizing and geometry: aspect-ratio fitting, downsampling step counts,
 * and mapping a transform matrix to pixel corners, sizes and bounds. The matrix-based helpers go
 * through transformPoints, which turns the corners produced by MatrixUtils into pixel coordinates
 * that the size and bounds helpers then measure. Small numeric tools cover clamp, interpolation,
 * step and random values from the native library. Other helpers build a Uri scoped to the package,
 * pick the application context and make sure a cache directory exists.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.util.SizeF;

import app.util.FileUtils;
import app.util.FileUtils2;
import app.util.GeometryUtils;
import app.util.MatrixUtils;

import geometry.IntSize;

import strings.StringDecoder;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;

public class ImageUtils {

    /**
     * Gives the largest size of the target ratio that fits inside width x height. For 1000x500,
     * whose own ratio is 2, a target of 4 keeps the width and gives 1000x250, while a target of 1
     * keeps the height and gives 500x500.
     */
    public static SizeF fitSizeToRatio(int width, int height, float ratio) {
        float outWidth = width;
        float outHeight = height;
        if (ratio > width / (float) height) {
            // match width
            outHeight = width / ratio;
        } else {
            // match height
            outWidth = height * ratio;
        }
        return new SizeF(outWidth, outHeight);
    }

    /**
     * Same fitting as fitSizeToRatio for a float size, so neither output side exceeds the input.
     */
    public static SizeF scaleSizeToRatio(SizeF sizeF, float ratio) {
        float rs = sizeF.getWidth() / sizeF.getHeight();
        // Fit to destsize, keep aspect ratio
        float outWidth = sizeF.getWidth();
        float outHeight = sizeF.getHeight();
        if (ratio > rs) {
            // match width
            outHeight = sizeF.getWidth() / ratio;
        } else {
            // match height
            outWidth = sizeF.getHeight() * ratio;
        }

        return new SizeF(outWidth, outHeight);
    }

    /**
     * Scales src uniformly until it meets spec on its tighter side, growing or shrinking as
     * needed. For src 400x200 in spec 100x100, wDiff 0.25 is below hDiff 0.5, so the width is kept
     * and the height becomes 100/2 = 50. When both factors are equal, spec is returned as it is.
     */
    public static SizeF fitWithin(SizeF src, SizeF spec) {
        final float r = src.getWidth() / src.getHeight();
        float outWidth = spec.getWidth();
        float outHeight = spec.getHeight();
        float wDiff = spec.getWidth() / src.getWidth();
        float hDiff = spec.getHeight() / src.getHeight();
        if (hDiff < wDiff) {
            // match height
            outWidth = spec.getHeight() * r;
        } else if (wDiff < hDiff) {
            // match width
            outHeight = spec.getWidth() / r;
        }
        return new SizeF(outWidth, outHeight);
    }

    public static IntSize scaleIntSizeToRatio(IntSize size, float ratio) {
        float rs = size.getWidth() / (float) size.getHeight();
        // Fit to destsize, keep aspect ratio
        float outWidth = size.getWidth();
        float outHeight = size.getHeight();
        if (ratio > rs) {
            // match width
            outHeight = size.getWidth() / ratio;
        } else {
            // match height
            outWidth = size.getHeight() * ratio;
        }

        // Both sides are truncated, so 1000x1000 at ratio 3 gives 1000x333.
        return new IntSize((int) outWidth, (int) outHeight);
    }

    /**
     * Counts how many times half of maxLen can be halved while it stays above the target, and
     * returns that count rather than a divisor. Targets above 360 are first cut to three quarters.
     * For maxLen 4000 and reqLen 1000 the target is 750; half goes 2000, 1000, 500, so the result
     * is 2.
     */
    public static int calculateInSampleSize(final int maxLen, final int reqLen) {
        int inSampleSize = 0;
        float fReqLen = reqLen > 360 ? (float) reqLen * 0.75f : (float) reqLen;
        int half = maxLen / 2;

        while (half > fReqLen) {
            inSampleSize += 1;
            half /= 2;
        }

        return inSampleSize;
    }

    /**
     * If min exceeds max, max is returned.
     */
    public static float clamp(final float value, final float min, final float max) {
        return Math.min(Math.max(value, min), max);
    }

    public static Uri buildPackageUri(final Context context, final String path) {
        // appendPath encodes its argument as one segment, so slashes in path do not split it into
        // several segments.
        return new Uri.Builder().scheme(StringDecoder.decode("", "")).authority(context.getPackageName()).appendPath(StringDecoder.decode("", "")).appendPath(path).build();
    }

    public static Context getAppContext(Context context) {
        // Falls back to the given context when it has no application context.
        return context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public static String getCacheDirectory(Context context) {
        // Creates the directory if needed on every call, so callers can write into it at once.
        final String cacheDirectory = FileUtils.getPreferredDir(context) + File.separator + StringDecoder.decode("", "");
        FileUtils2.ensureDirectory(cacheDirectory);
        return cacheDirectory;
    }

    /**
     * Width is the distance from the first to the second transformed corner and height the
     * distance from the second to the fourth, both truncated to int.
     */
    public static IntSize getTransformedSize(IntSize textureSize, float[] matrix) {
        float[] transformedBounds = ImageUtils.transformPoints(textureSize, matrix);
        return new IntSize((int) GeometryUtils.distance(transformedBounds[0], transformedBounds[1], transformedBounds[2], transformedBounds[3]), (int) GeometryUtils.distance(transformedBounds[2], transformedBounds[3], transformedBounds[6], transformedBounds[7]));
    }

    public static boolean isBitmapValid(final Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    public static RectF rectCenteredAt(final PointF center, final SizeF size) {
        final float hWidth = size.getWidth() * 0.5f;
        final float hHeight = size.getHeight() * 0.5f;
        return new RectF(center.x - hWidth, center.y - hHeight, center.x + hWidth, center.y + hHeight);
    }

    /**
     * Returns x,y pairs of the matrix-transformed corners in pixels; x goes through normToPixel
     * against the width, and y through flippedNormToPixel against the height.
     */
    public static float[] transformPoints(IntSize size, float[] matrix) {
        final float[] output = new float[8];
        float[] vertex = MatrixUtils.transformCorners(null, matrix);
        for (int i = 0; i < vertex.length / 2; i++) {
            output[2 * i] = MatrixUtils.normToPixel(vertex[2 * i], size.getWidth());
            output[2 * i + 1] = MatrixUtils.flippedNormToPixel(vertex[2 * i + 1], size.getHeight());
        }
        return output;
    }

    /**
     * Builds the axis-aligned box around the transformed corners from their minimum and maximum x
     * and y.
     */
    public static RectF getTransformedBounds(IntSize size, float[] points) {
        float[] vertex = ImageUtils.transformPoints(size, points);
        float minX = Float.MAX_VALUE, maxX = Float.MIN_VALUE;
        float minY = Float.MAX_VALUE, maxY = Float.MIN_VALUE;
        for (int i = 0; i < vertex.length / 2; i++) {
            final float x = vertex[2 * i];
            final float y = vertex[2 * i + 1];
            minX = Math.min(x, minX);
            minY = Math.min(y, minY);
            maxX = Math.max(x, maxX);
            maxY = Math.max(y, maxY);
        }
        return new RectF(minX, minY, maxX, maxY);
    }

    public static float nextRandomFloat(int seed) {
        long v = ImageUtils.nextRandom(seed);
        // Java's remainder keeps the sign, so a non-negative v gives a value in [0, 1] and a
        // negative v one in [-1, 0].
        return (float) (v % 10000000) / (9999999);
    }

    /**
     * An input of Math.PI gives 180.
     */
    public static double toDegrees(double radiuses) {
        return 180.0 * radiuses / Math.PI;
    }

    public static long nextRandom(int seed) {
        return GPUImageNativeLibrary.nativeRandome(seed);
    }

    /**
     * Below 0.5 this interpolates from to mid with percent doubled, and from 0.5 up it goes from
     * mid to to. With 0, 10, 20, percent 0.25 gives 5 and 0.75 gives 15, while exactly 0.5 gives
     * mid because step returns 1 there. Both terms are computed and step zeroes one of them.
     */
    public static double mixPiecewise(double from, double mid, double to, double percent) {

        return (1.0 - step(0.5, percent)) * lerpDouble(from, mid, percent * 2) +
                step(0.5, percent) * lerpDouble(mid, to, (percent - 0.5) * 2);
    }

    /**
     * Not clamped: a outside [0, 1] extrapolates beyond x and y.
     */
    public static double lerpDouble(double x, double y, double a) {
        return (y - x) * a + x;
    }

    /**
     * Same unclamped interpolation for floats; p 0 gives a and p 1 gives b.
     */
    public static float lerp(final float a, final float b, final float p) {
        return a + p * (b - a);
    }

    /**
     * An x equal to edge counts as past it and returns 1.
     */
    public static double step(double edge, double x) {
        return x < edge ? 0.0 : 1.0;
    }
}
