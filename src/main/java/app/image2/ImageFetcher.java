/*
 * Image worker base whose key and bitmap hooks throw AbstractMethodError, so a subclass must
 * override both before loadImage can work. Its static helpers decode a file descriptor in two
 * passes: one reads only the bounds, and the other decodes with a power-of-two sample size chosen
 * from those bounds and the request.
 */
package app.image2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileDescriptor;

public class ImageFetcher extends ImageWorker {

    public ImageFetcher(Context mContext) {
        super(mContext);
    }

    protected String getKey (Object data) {

        throw new AbstractMethodError();
    }

    protected Bitmap processBitmap (Object data, int reqWidth, int regHeight, ImageWorkerOptions listener) {

        throw new AbstractMethodError();
    }

    public static Bitmap decodeSampledBitmap(FileDescriptor fileDescriptor, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
            // A zero or negative requested dimension skips sampling and decodes at full size.
            if (reqWidth > 0 && reqHeight > 0) {
                options.inSampleSize = ImageFetcher.calculateInSampleSize(options, reqWidth, reqHeight);
            } else {
                options.inSampleSize = 1;
            }
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        }
        catch (Exception e) {
            // Any exception in either pass is printed and null returned.
            e.printStackTrace();
            return null;
        }
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }
            // Keep halving until the pixel count is at most twice the requested one
            long totalPixels = width * height / (inSampleSize * inSampleSize);
            // For a 4000x3000 source and a 400x300 request, the first loop gives 8. That leaves
            // 187,500 pixels against a cap of 240,000, so no further doubling is needed.
            long totalReqPixelsCap = reqWidth * reqHeight * 2;
            // Catches lopsided requests. For a 1000x1000 source and a 100x900 request the first
            // loop stays at 1; then 1,000,000 pixels against a cap of 180,000 doubles the sample
            // size twice to 4, leaving 62,500 pixels.
            while (totalPixels > totalReqPixelsCap) {
                inSampleSize *= 2;
                totalPixels /= 4;
            }
        }
        // Stays 1 when the source already fits inside the requested size.
        return inSampleSize;
    }
}
