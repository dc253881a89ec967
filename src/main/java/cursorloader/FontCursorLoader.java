package cursorloader;

import android.content.Context;
import android.provider.MediaStore;

import androidx.loader.content.CursorLoader;

/**
 * Queries the device's audio files, newest first.
 */
public class FontCursorLoader extends CursorLoader {

    public FontCursorLoader(Context context) {
        super(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null,
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
    }
}
