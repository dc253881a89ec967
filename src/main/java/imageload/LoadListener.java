package imageload;

import android.graphics.Bitmap;

/**
 * Listener for bitmap loading results
 */
public interface LoadListener {

    /**
     * Called with the cause when the load task fails.
     */
    void onLoadFailed(RetrieveParams params, Throwable error);

    /**
     * May first receive a placeholder bitmap, then the fetched one.
     */
    void onBitmapLoaded(RetrieveParams params, Bitmap bitmap);
}
