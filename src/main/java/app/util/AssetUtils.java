/*
 * Reads files bundled in the app's assets, either streaming one to a file path or decoding one
 * into a Bitmap. decodeBitmapWithRetry wraps loadBitmap, and on an OutOfMemoryError it doubles the
 * caller's options.inSampleSize and tries again. The options object is changed in place, so later
 * callers that reuse it see the larger sample size.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.InputStream;

import strings.StringDecoder;

public class AssetUtils {
    private static final String LOG_TAG = StringDecoder.decode("", "");

    /**
     * Copies in 1024-byte chunks until read reports no more data. Any exception is printed and
     * turned into false, so callers learn only success or failure.
     */
    public static boolean copyAsset(Context context, String assetName, String outPath) {
        try {
            FileOutputStream outputStream = new FileOutputStream(outPath);
            InputStream inputStream = context.getAssets().open(assetName);
            byte[] buffer = new byte[1024];
            int length;
            while((length = inputStream.read(buffer)) > 0){
                outputStream.write(buffer, 0, length);
            }
            outputStream.close();
            inputStream.close();

            return true;
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static Bitmap loadBitmap(Context context, String assetName, BitmapFactory.Options options) {
        InputStream is = null;

        try {
            is = context.getAssets().open(assetName);
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);

            is.close();
            return bitmap;
        } catch (OutOfMemoryError|Exception e) {
            e.printStackTrace();
        } finally {
            if(is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * retryCount counts extra attempts: with 2 and a sample size of 1, up to three loads run at
     * sizes 1, 2 and 4. A null from loadBitmap returns null at once, with no retry.
     */
    public static Bitmap decodeBitmapWithRetry(Context context, String assetName, BitmapFactory.Options options, int retryCount) {
        Bitmap ret = null;

        do{
            try{
                if((ret = loadBitmap(context, assetName, options)) == null) {
                    return null;
                }
            } catch(OutOfMemoryError e) {
                System.gc();

                e.printStackTrace();

                // Doubling the sample size halves each decoded dimension, which leaves about a
                // quarter of the pixels.
                options.inSampleSize <<= 1;
                retryCount--;
            } catch(Exception e){
                e.printStackTrace();
                return null;
            }
        } while(ret == null && retryCount >= 0);

        // Reached only when every attempt failed with OutOfMemoryError, so that error is raised to
        // the caller.
        if(ret == null) {
            throw new OutOfMemoryError();
        }

        return ret;
    }
}
