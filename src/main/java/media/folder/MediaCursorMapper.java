package media.folder;

import android.database.Cursor;
import android.provider.MediaStore;

import model.ImageItem;
import model.MediaBase;
import model.MediaItem2;
import model.VideoItem;

/**
 * Maps a row of the merged image and video cursor: a video row gives the video entry, an image
 * row the image entry, and a gif row the image entry and also the animated-image entry.
 */
public class MediaCursorMapper implements CursorMapper<MediaCursorMapper.Entry> {

    public static class Entry {
        public MediaItem2 base;
        public MediaItem2 video;
        public MediaItem2 image;
    }

    @Override
    public Entry map(Cursor cursor) {
        Entry entry = new Entry();
        String mimeType = CursorMapper.getString(cursor, MediaStore.MediaColumns.MIME_TYPE);
        if (mimeType != null && mimeType.startsWith("video/")) {
            VideoItem video = CursorMapper.fill(new VideoItem(), cursor, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            video.setDuration(CursorMapper.getLong(cursor, MediaStore.Video.VideoColumns.DURATION));
            video.setType(1);
            entry.video = video;
            return entry;
        }
        ImageItem image = CursorMapper.fill(new ImageItem(), cursor, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        image.setType(0);
        entry.image = image;
        if (image.isGif()) {
            MediaBase gif = CursorMapper.fill(new MediaBase(), cursor, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            gif.setType(3);
            entry.base = gif;
        }
        return entry;
    }
}
