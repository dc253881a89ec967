package alrevia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.SizeF;

import debug.DebugFlags;
import app.graphicsconfig.GraphicsConfigStore;
import app.util.DeviceUtils;
import app.util.ImageUtils;
import app.util.Logger;
import app.util.PathUtils;

public class ItemImageLoader {
    public static int calcSampleSize(Context context, int layoutSize, int srcWidth, int srcHeight) {
        // Targets at least 720 per side, even for small layouts.
        int max = Math.max(layoutSize, 720);
        int maxTextureSize = GraphicsConfigStore.getMaxTextureSize(context);
        // Example: if this returns 4 for a 20000 x 3000 source and the texture limit is 4096, the
        // sampled long side of 5000 reaches the limit, so 8 is returned.
        int calculateInSampleSize = ImageUtils.calculateInSampleSize(max, max, srcWidth, srcHeight);
        // Double the sample size when the sampled size still reaches the limit
        return Math.max(srcWidth / calculateInSampleSize, srcHeight / calculateInSampleSize) >= maxTextureSize ? calculateInSampleSize * 2 : calculateInSampleSize;
    }

    /**
     * Returns the input itself when no scaling happens, so callers compare references before
     * recycling. Only the width ratio is checked. Example: a 1600-wide source with target 801 x
     * 1001 passes both tests and becomes 802 x 1002; a target of 950 x 700 is returned unscaled
     * because 700 < 720.
     */
    public static Bitmap createResizeBitmap(Bitmap bitmap, int resizeWidth, int resizeHeight, int minSize) {
        Logger.error("ItemImageLoader", "createResizeBitmap:  srcWidth " + bitmap.getWidth() + ", srcHeight: " + bitmap.getHeight() + ", resizeWidth: " + resizeWidth + ", resizeHeight: " + resizeHeight);
        // Scale only when the target is large enough and clearly smaller than the source; keep sizes even
        return (Math.min(resizeWidth, resizeHeight) < minSize || ((float) bitmap.getWidth()) / ((float) resizeWidth) < 1.1f) ? bitmap : Bitmap.createScaledBitmap(bitmap, resizeWidth + resizeWidth % 2, resizeHeight + (resizeHeight % 2), true);
    }

    public static Bitmap decodeBitmap(Context context, String path, int layoutWidth, int layoutHeight, boolean reduceSize) {
        Uri uri = PathUtils.toUri(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        ImageUtils.decodeUri(context, uri, options);
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        Logger.error("ItemImageLoader", "orgWidth: " + options.outWidth + ", orgWidth: " + options.outHeight + ", layoutWidth: " + layoutWidth + ", layoutHeight: " + layoutHeight + ", path: " + uri);
        // BitmapFactory reports -1 for both sides when the bounds pass cannot read the image.
        if (outWidth < 0 || outHeight < 0) {
            return null;
        }
        // Sampling is driven by the larger layout side, so non-square layouts are treated as
        // squares of that side.
        options.inSampleSize = calcSampleSize(context, Math.max(layoutWidth, layoutHeight), outWidth, outHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = null;
        Bitmap decodeScaledBitmap = null;
        try {
            // Throwable is caught so that an out-of-memory error during decoding ends in a null
            // return instead of propagating.
            decodeScaledBitmap = decodeScaledBitmap(context, uri, options, false);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            Logger.errorWithThrowable("ItemImageLoader", "Load b failed, sampleSize=" + options.inSampleSize, throwable);
        }
        if (decodeScaledBitmap == null) {
            Logger.error("ItemImageLoader", "Load b failed");
            // bitmap is still null here, so a failed decode returns null.
            return bitmap;
        }
        // Pad odd dimensions to even ones
        if (decodeScaledBitmap.getWidth() % 2 != 0 || decodeScaledBitmap.getHeight() % 2 != 0) {
            // Example: a 501 x 400 decode becomes 502 x 400.
            Bitmap evenBitmap = ImageUtils.centerCropBitmap(decodeScaledBitmap, decodeScaledBitmap.getWidth() + decodeScaledBitmap.getWidth() % 2, decodeScaledBitmap.getHeight() + decodeScaledBitmap.getHeight() % 2, Bitmap.Config.ARGB_8888);
            // If centerCropBitmap yields null, the odd-sized bitmap is kept rather than failing.
            if (evenBitmap != null) {
                decodeScaledBitmap.recycle();
                decodeScaledBitmap = evenBitmap;
            }
        }
        Logger.error("ItemImageLoader", "bitmapWidth: " + decodeScaledBitmap.getWidth() + ", bitmapHeight=" + decodeScaledBitmap.getHeight());
        return decodeScaledBitmap;
    }

    /**
     * Returns null when decodeBitmap returns null; resizing is skipped in that case.
     */
    public static Bitmap loadResizedBitmap(Context context, String path, int size) {
        Bitmap decodeBitmap = decodeBitmap(context, path, size, size, true);
        DebugFlags.trackBitmap(decodeBitmap, "original");
        if (decodeBitmap != null && DebugFlags.isResizeEnabled()) {
            // Fits the decoded aspect ratio into a size x size box; createResizeBitmap then scales
            // only when the fitted shorter side is at least 720.
            SizeF targetSize = app.gl.ImageUtils.fitSize(size, size, ((float) decodeBitmap.getWidth()) / ((float) decodeBitmap.getHeight()));
            Bitmap bitmap = createResizeBitmap(decodeBitmap, (int) targetSize.getWidth(), (int) targetSize.getHeight(), 720);
            // createResizeBitmap returns its input when it skips scaling, so the original is
            // recycled only when a new bitmap replaced it.
            if (decodeBitmap != bitmap) {
                ImageUtils.recycleBitmap(decodeBitmap);
                decodeBitmap = bitmap;
            }
        }
        return decodeBitmap;
    }

    /**
     * Scales up only: when the longer side is below the screen width (halved if halfSize), the
     * bitmap is scaled to a screenWidth square adjusted to its own ratio. Larger decodes pass
     * through unchanged apart from the ARGB_8888 conversion.
     */
    public static Bitmap decodeScaledBitmap(Context context, Uri uri, BitmapFactory.Options options, boolean halfSize) {
        Bitmap bitmap = ImageUtils.decodeUriWithRetry(context, uri, options, 1);
        if (bitmap == null) {
            return null;
        }
        int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
        int screenWidth = DeviceUtils.getScreenWidth(context);
        if (halfSize) {
            screenWidth /= 2;
        }
        // Example: on a 1080-wide screen, a 600 x 400 decode has max 600 < 1080, so it is scaled
        // up.
        boolean needsUpscale = max < screenWidth;
        Bitmap result = bitmap;
        if (needsUpscale) {
            float ratio = ((float) bitmap.getWidth()) / ((float) bitmap.getHeight());
            SizeF targetSize = app.gl.ImageUtils.adjustSizeToRatio(new SizeF((float) screenWidth, (float) screenWidth), ratio);
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) targetSize.getWidth(), (int) targetSize.getHeight(), true);
            // createScaledBitmap may hand back the same object when the size is unchanged; the
            // source is recycled only when a new bitmap was made.
            result = scaledBitmap != bitmap ? scaledBitmap : bitmap;
            if (scaledBitmap != bitmap) {
                ImageUtils.recycleBitmap(bitmap);
            }
        }
        return ImageUtils.convertToArgb8888(result);
    }
}
