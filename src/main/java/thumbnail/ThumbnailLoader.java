/*
 * Makes thumbnail bitmaps. extractFrame decodes one video frame at a given time. loadThumbnail
 * resolves a path or URI from the model's type and hands it to decodeBitmap. decodeBitmap reads
 * the bounds, picks a sample size, decodes with retry, then optionally applies the EXIF rotation
 * and normalizes. Failures give null.
 */
package thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.jalralin.instashot.videoengine.FfmpegThumbnailUtil;
import com.jalralin.instashot.videoengine.VideoClip2;

import app.util.BitmapUtils;
import app.util.FileUtils;
import model.MediaItem2;
import strings.StringDecoder;

public class ThumbnailLoader {
    private static final String prefix = StringDecoder.decode("","");

    public static Bitmap extractFrame(String path, long timeUs, int w, int h, boolean enableHwDecoder) {
        FfmpegThumbnailUtil fuck = null;
        try {
            fuck = new FfmpegThumbnailUtil();
            // A negative init result means the source could not be opened, and null is returned.
            int ret = fuck.init(path, w, h, false);
            if (ret < 0) return null;
            return fuck.getFrameAtTime(timeUs, enableHwDecoder);
        } catch (Throwable t) {
            return null;
        }finally {
            FfmpegThumbnailUtil.release(fuck);
        }
    }

    public static Bitmap loadThumbnail(Context context, Object model, int w, int h) {
        // A non-positive size or a null model gives null before any decoding.
        if (w <= 0 || h <= 0) return null;
        if (model == null) return null;

        String path;
        Uri uri = null;
        if(model instanceof VideoClip2) {
            path = ((VideoClip2) model).getMediaInfo().getPath();
        } else if(model instanceof MediaItem2) {
            path = ((MediaItem2) model).getPath();
            uri = ((MediaItem2) model).getUri();
        } else {
            // Any other model is turned into a path with String.valueOf.
            path = String.valueOf(model);
        }
        // Only MediaItem2 supplies a URI; for the other models it is built from the path.
        if(uri == null) uri = FileUtils.pathToUri(path);
        return decodeBitmap(context, w, h, uri, true);
    }

    //解码图片
    public static Bitmap decodeBitmap(Context context, int maxWidth, int maxHeight, Uri uri, boolean correct) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions, so no pixels are allocated.
            options.inJustDecodeBounds = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            BitmapUtils.decodeBitmap(context, uri, options);

            int srcWidth = options.outWidth;
            int srcHeight = options.outHeight;

            // Negative dimensions mean the bounds could not be read.
            if(srcWidth < 0 || srcHeight < 0) return null;

            int destSize = Math.round(Math.max(maxWidth, maxHeight));
            // The longer of the two limits is used for both bounds, so the sample size follows the
            // larger requested side.
            final int scale = BitmapUtils.calculateInSampleSize(destSize, destSize, srcWidth, srcHeight);

            options.inSampleSize = scale;
            options.inJustDecodeBounds = false;
            Bitmap b = BitmapUtils.decodeBitmapWithRetry(context, uri, options, 2);
            if(b == null) return null;
            if(!correct) {
                return b;
            }
            // The EXIF rotation is read from the path behind the URI; the original bitmap is
            // recycled only when rotation returns a new one.
            int degree = BitmapUtils.getExifRotation(context, FileUtils.uriToPath(uri));
            if(degree != 0) {
                Bitmap newBitmap = BitmapUtils.rotateBitmap(b, degree);
                if(newBitmap != null) {
                    b.recycle();
                    b = newBitmap;
                }
            }
            return BitmapUtils.normalizeBitmap(b);

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return null;
    }
}
