/*
 * Loads a cursor over every external-storage video, most recently modified first.
 */
package cursorloader;

import android.content.Context;
import android.provider.MediaStore;

import androidx.loader.content.CursorLoader;

/**
 * Queries the device's videos, newest first.
 */
public class VideoCursorLoader extends CursorLoader {

    public VideoCursorLoader(Context context) {
        // Null projection, selection and arguments give every column of every row.
        super(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null,
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
    }
}
