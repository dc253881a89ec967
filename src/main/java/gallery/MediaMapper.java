/*
 * Reads a row that may be either an image or a video, choosing the kind by mime type or, failing
 * that, by file path. It delegates to ImageMapper or VideoMapper and also returns a flattened
 * MediaItem2 copy, so each result holds the typed item and a generic one.
 */
package gallery;

import android.database.Cursor;

import model.MediaItem2;
import model.ImageItem;
import model.VideoItem;
import app.ui3.MediaFileUtils;

public class MediaMapper extends CursorMapper<MediaMapper.MediaResult> {
    private final ImageMapper imageMapper = new ImageMapper();
    private final VideoMapper videoMapper = new VideoMapper();

    @Override
    public MediaResult map(Cursor cursor) {
        MediaResult result = new MediaResult();
        // getColumnIndex returns -1 for a missing column, so this check covers both an absent
        // column and a null value.
        int mimeTypeCol = cursor.getColumnIndex("mime_type");
        boolean isVideo;
        if (mimeTypeCol >= 0 && !cursor.isNull(mimeTypeCol)) {
            String mime = cursor.getString(mimeTypeCol);
            isVideo = mime.startsWith("video/");
        } else {
            // Without a mime type, decide by the file path
            int dataCol = cursor.getColumnIndex("_data");
            // Without a _data column an empty path is passed, which decides the kind from an empty
            // string.
            String path = dataCol >= 0 ? cursor.getString(dataCol) : "";
            isVideo = MediaFileUtils.isVideoFile(path);
        }
        // In each MediaResult the typed field that was not chosen stays null.
        if (isVideo) {
            result.video = videoMapper.map(cursor);
            result.media = copyVideoFields(result.video);
        } else {
            result.image = imageMapper.map(cursor);
            result.media = copyImageFields(result.image);
        }
        return result;
    }

    public static class MediaResult {
        public MediaItem2 media;
        public ImageItem image;
        public VideoItem video;
    }
}
