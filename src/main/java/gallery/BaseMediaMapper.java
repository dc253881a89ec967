/*
 * Maps a cursor row to a MediaItem2 holding only id, path and mime type; getColumnIndexOrThrow
 * throws if any of the three columns is absent.
 */
package gallery;

import android.database.Cursor;

import model.MediaItem2;

public class BaseMediaMapper extends CursorMapper<MediaItem2> {
    @Override
    public MediaItem2 map(Cursor cursor) {
        MediaItem2 item = new MediaItem2();
        item.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        item.setPath(cursor.getString(cursor.getColumnIndexOrThrow("_data")));
        item.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow("mime_type")));
        return item;
    }
}
