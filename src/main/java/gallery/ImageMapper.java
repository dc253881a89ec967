/*
 * Reads an image row into an ImageItem, throwing if any required column is missing. The mime type
 * is fixed to the prefix "image/" rather than read from the row, and the uri is the external
 * images content uri with the id appended, which is why the id is set first.
 */
package gallery;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import app.util.FileUtils;
import model.ImageItem;

public class ImageMapper extends CursorMapper<ImageItem> {
    @Override
    public ImageItem map(Cursor cursor) {
        ImageItem item = new ImageItem();
        // Only the prefix is stored, so callers can test the kind but not the exact format.
        item.setMimeType("image/");
        item.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        item.setPath(cursor.getString(cursor.getColumnIndexOrThrow("_data")));
        item.setBucketId(cursor.getString(cursor.getColumnIndexOrThrow("bucket_id")));
        item.setBucketName(cursor.getString(cursor.getColumnIndexOrThrow("bucket_display_name")));
        item.setDateModified(cursor.getLong(cursor.getColumnIndexOrThrow("date_modified")));
        item.setWidth(cursor.getInt(cursor.getColumnIndexOrThrow("width")));
        item.setHeight(cursor.getInt(cursor.getColumnIndexOrThrow("height")));
        item.setUri(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + item.getId()));
        item.setPathInfo(FileUtils.getPathInfo(item.getPath()));
        return item;
    }
}
