/*
 * Size, coordinate and interpolation math for image layout, plus drawable URIs, context and
 * directory lookups, and a seeded random value from the native library. The ratio helpers shrink
 * one side of a size to reach a target aspect ratio. The coordinate helpers map corner points from
 * normalized space to pixels through MatrixUtil before measuring them.
 */
package app.gl;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.util.SizeF;

import app.util3.FileUtils;
import app.util.GeometryUtil;
import app.util.MatrixUtil;
import app.util3.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;

import app.geometry.Size2;

public class ImageUtils {
    public static SizeF fitSize(int size, int size2, float aspectRatio) {
        float width = size;
        float height = size2;
        // Shrinks the side that is too long: bounds of 1000x500 with ratio 4 give 1000x250, and
        // with ratio 1 give 500x500.
        if (aspectRatio > width / height) {
            height = width / aspectRatio;
        } else {
            width = height * aspectRatio;
        }
        return new SizeF(width, height);
    }

    public static SizeF adjustSizeToRatio(SizeF size, float ratio) {
        float sizeRatio = size.getWidth() / size.getHeight(); // width : height
        float width = size.getWidth();
        float height = size.getHeight();
        if (ratio > sizeRatio) {
            height = size.getWidth() / ratio;
        } else {
            width = size.getHeight() * ratio;
        }
        return new SizeF(width, height);
    }

    public static SizeF fitSizeToBounds(SizeF size, SizeF boundsSize) {
        float sizeRatio = size.getWidth() / size.getHeight(); // width : height
        float width = boundsSize.getWidth();
        float height = boundsSize.getHeight();
        float ratioWidth = boundsSize.getWidth() / size.getWidth();
        float ratioHeight = boundsSize.getHeight() / size.getHeight();
        // Scales to fill the tighter bound: 200x100 in 400x400 has ratios 2 and 4, giving 400x200.
        // Equal ratios return the bounds unchanged.
        if (ratioHeight < ratioWidth) {
            width = boundsSize.getHeight() * sizeRatio;
        } else if (ratioWidth < ratioHeight) {
            height = boundsSize.getWidth() / sizeRatio;
        }
        return new SizeF(width, height);
    }

    public static Size2 adjustIntSizeToRatio(Size2 size, float ratio) {
        float sizeRatio = (float)size.getWidth() / size.getHeight(); // width : height
        float width = size.getWidth();
        float height = size.getHeight();
        if (ratio > sizeRatio) {
            height = size.getWidth() / ratio;
        } else {
            width = size.getHeight() * ratio;
        }
        // Fractions are truncated toward zero.
        return new Size2((int)width, (int)height);
    }

    public static int calculateSampleSize(int size, int maxSize) {
        int sample = 0;
        // Above 360 the limit is cut to three quarters, and the first halving is not counted. Size
        // 4000 with max 1000 gives a limit of 750, then halves to 2000, 1000 and 500, so 2 is
        // returned; the result is a count of halvings, not a power of two.
        float alteredMax = maxSize>360?0.75f * maxSize: maxSize;
        size /= 2;
        while (size > alteredMax) {
            size /= 2;
            sample++;
        }
        return sample;
    }

    public static float clamp(float value, float min, float max) {
        return Math.min(Math.max(value, min), max);
    }

    public static Uri drawableUri(Context context, String name) {
        // Yields an android.resource URI with the package as authority and a path of drawable
        // followed by the name.
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE).
                        authority(context.getPackageName())
                .appendPath("drawable")
                .appendPath(name).build();
    }

    public static Context getSafeContext(Context context) {
        // Prefers the application context when one exists.
        return context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static String assetPackPath(Context context) {
        String dir = AppUtils.getAppRootDir(context) + File.separator + ".GPUImageAssetPack";
        FileUtils.ensureDir(dir);
        return dir;
    }

    public static Size2 transformedSize(Size2 size, float[] coords) {
        float[] corners = scaleCoordsToSize(size, coords);
        // Width is the pixel distance from corner 0 to corner 1, and height from corner 1 to
        // corner 3, each truncated to int.
        return new Size2((int) GeometryUtil.distance(corners[0], corners[1], corners[2], corners[3]),
                (int) GeometryUtil.distance(corners[2], corners[3], corners[6], corners[7]));
    }

    public static List<Uri> drawableUris(Context context, String pattern, int count) {
        List<Uri> uris = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each index is formatted into the pattern with the English locale, so "frame_%d" with
            // count 3 gives frame_0, frame_1 and frame_2.
            uris.add(drawableUri(context, String.format(Locale.ENGLISH, pattern, i)));
        }
        return uris;
    }

    public static boolean isBitmapValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    public static RectF rectAround(PointF center, SizeF size) {
        float width = size.getWidth() * 0.5f;
        float height = size.getHeight() * 0.5f;
        return new RectF(center.x - width, center.y - height, center.x + width, center.y + height);
    }

    public static float[] scaleCoordsToSize(Size2 size, float[] coords) {
        float[] scaledCoords = new float[8];
        float[] tempCoords = MatrixUtil.transformCorners(null, coords);
        // Even slots are x and odd slots are y, each mapped with its own dimension.
        for (int i = 0; i < tempCoords.length / 2; i++) {
            int x = i * 2;
            scaledCoords[x] = MatrixUtil.normToPixelX(tempCoords[x], size.getWidth());
            int y = x + 1;
            scaledCoords[y] = MatrixUtil.normToPixelY(tempCoords[y], size.getHeight());
        }
        return scaledCoords;
    }

    public static RectF boundingRect(Size2 size, float[] coords) {
        // Starting at the float extremes lets the first corner set all four bounds.
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        float[] scaledCoords = scaleCoordsToSize(size, coords);
        for (int i = 0; i < scaledCoords.length / 2; i++) {
            int x = i * 2;
            float pointX = scaledCoords[x], pointY = scaledCoords[x + 1];
            minX = Math.min(pointX, minX);
            minY = Math.min(pointY, minY);
            maxX = Math.max(pointX, maxX);
            maxY = Math.max(pointY, maxY);
        }
        return new RectF(minX, minY, maxX, maxY);
    }

    public static float randomFloat(int seed){
        // Java's remainder keeps the sign, so the result lies in 0..1 only for non-negative
        // values: 12345678 gives 2345678/9999999, about 0.2346.
        float next = nextRandom(seed)%10000000;
        float value = (next/9999999);
        return value;
    }

    public static double toDegrees(double radians) {
        return 180 * radians / Math.PI;
    }


    public static long nextRandom(int input) {
        return GPUImageNativeLibrary.nativeRandome(input);
    }


    /**
     * Below 0.5 the value maps onto min..median, and from 0.5 onto median..max. With 0, 10, 100
     * and 0.75, segment is 1 and the result is 10 + 0.5*90 = 55.
     */
    public static double piecewiseLerp(double minValue, double medianValue, double maxValue, double value) {
        double segment = stepValue(0.5, value);
        double firstLerp = lerp(minValue, medianValue, 2 * value);
        double secondLerp = lerp(medianValue, maxValue, 2 * (value - 0.5));
        return (1.0f - segment) * firstLerp + segment * secondLerp;
    }

    public static double lerp(double minValue, double maxValue, double percentage) {
        return minValue + percentage * (maxValue - minValue);
    }

    public static float lerpFloat(float minValue, float maxValue, float percentage) {
        return minValue + percentage * (maxValue - minValue);
    }

    public static double stepValue(double edge, double x) {
        // Returns 1 when x equals the edge.
        return x < edge ? 0.0f : 1.0f;
    }




}
