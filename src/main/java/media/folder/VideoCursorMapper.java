/*
 * Turns one video row of a media store cursor into a VideoItem, filled through CursorMapper.fill,
 * with its duration column copied and type 1 set, matching the video branch of MediaCursorMapper.
 */
package media.folder;

import android.database.Cursor;
import android.provider.MediaStore;

import model.VideoItem;

public class VideoCursorMapper implements CursorMapper<VideoItem> {

    @Override
    public VideoItem map(Cursor cursor) {
        VideoItem item = CursorMapper.fill(new VideoItem(), cursor, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        item.setDuration(CursorMapper.getLong(cursor, MediaStore.Video.VideoColumns.DURATION));
        item.setType(1);
        return item;
    }
}
