/*
 * A CursorLoader over the external image store that asks for all columns with no filter and sorts
 * rows by modification date, latest first.
 */
package cursorloader;

import android.content.Context;
import android.provider.MediaStore;

import androidx.loader.content.CursorLoader;

/**
 * Queries the device's images, newest first.
 */
public class ImageCursorLoader extends CursorLoader {

    public ImageCursorLoader(Context context) {
        super(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null,
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
    }
}
