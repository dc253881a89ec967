package gallery;

import android.database.Cursor;

import media.model.ImageDurationItem;

/**
 * Reads only id, path and mime type; the columns must exist or getColumnIndexOrThrow throws.
 */
public class BaseMediaMapper extends CursorMapper<ImageDurationItem> {
    @Override
    public ImageDurationItem map(Cursor cursor) {
        ImageDurationItem item = new ImageDurationItem();
        item.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        item.setPath(cursor.getString(cursor.getColumnIndexOrThrow("_data")));
        item.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow("mime_type")));
        return item;
    }
}
