package cursorloader;

import android.content.Context;
import android.provider.MediaStore;

import androidx.loader.content.CursorLoader;

/**
 * Queries the device's font files (.ttf and .otf, any case), newest first.
 */
public class FontCursorLoader extends CursorLoader {

    public FontCursorLoader(Context context) {
        super(context, MediaStore.Files.getContentUri("external"), null,
                MediaStore.MediaColumns.DATA + " LIKE ? OR " + MediaStore.MediaColumns.DATA + " LIKE ?",
                new String[]{"%.ttf", "%.otf"},
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
    }
}
