/*
 * Reads a video row into a VideoItem, throwing if any required column is missing. Like ImageMapper
 * it stores only the mime prefix and builds the uri from the external video content uri plus the
 * id.
 */
package gallery;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import model.VideoItem;

public class VideoMapper extends CursorMapper<VideoItem> {
    @Override
    public VideoItem map(Cursor cursor) {
        VideoItem item = new VideoItem();
        item.setMimeType("video/");
        item.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        item.setPath(cursor.getString(cursor.getColumnIndexOrThrow("_data")));
        item.setBucketId(cursor.getString(cursor.getColumnIndexOrThrow("bucket_id")));
        item.setBucketName(cursor.getString(cursor.getColumnIndexOrThrow("bucket_display_name")));
        item.setDateModified(cursor.getLong(cursor.getColumnIndexOrThrow("date_modified")));
        item.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow("duration")));
        item.setWidth(cursor.getInt(cursor.getColumnIndexOrThrow("width")));
        item.setHeight(cursor.getInt(cursor.getColumnIndexOrThrow("height")));
        item.setUri(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + item.getId()));
        // Fall back to the file length when the size is unknown
        if (item.getSize() <= 0) {
            // File.length returns 0 for a missing file, so the size can still be 0 afterwards.
            item.setSize(new File(item.getPath()).length());
        }
        return item;
    }
}
