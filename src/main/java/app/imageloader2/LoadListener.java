/*
 * Callbacks that report a load's outcome: the bitmap on success, or the error on failure.
 */
package app.imageloader2;

import android.graphics.Bitmap;

public interface LoadListener {

    void onSuccess(ImageRequest request, Bitmap resource);
    void onError(ImageRequest request, Throwable e);
}
