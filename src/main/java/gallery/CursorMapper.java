/*
 * Base for classes that turn the cursor's current row into an object through map. The helpers
 * flatten an ImageItem or VideoItem into a plain MediaItem2 so both kinds can be listed together.
 * The constructor is package-private, so only classes in this package can subclass it.
 */
package gallery;

import android.database.Cursor;

import model.MediaItem2;
import model.ImageItem;
import model.VideoItem;

public abstract class CursorMapper<T> {
    CursorMapper() {
    }

    public abstract T map(Cursor cursor);

    /**
     * Copies id, path, mime type, bucket, dimensions, date and path info; the uri is not carried
     * over.
     */
    MediaItem2 copyImageFields(ImageItem item) {
        MediaItem2 media = new MediaItem2();
        media.setId(item.getId());
        media.setPath(item.getPath());
        media.setMimeType(item.getMimeType());
        media.setBucketId(item.getBucketId());
        media.setBucketName(item.getBucketName());
        media.setWidth(item.getWidth());
        media.setHeight(item.getHeight());
        media.setDateModified(item.getDateModified());
        media.setPathInfo(item.getPathInfo());
        return media;
    }

    /**
     * Same fields as copyImageFields plus the duration.
     */
    MediaItem2 copyVideoFields(VideoItem item) {
        MediaItem2 media = new MediaItem2();
        media.setId(item.getId());
        media.setPath(item.getPath());
        media.setDuration(item.getDuration());
        media.setMimeType(item.getMimeType());
        media.setBucketId(item.getBucketId());
        media.setBucketName(item.getBucketName());
        media.setWidth(item.getWidth());
        media.setHeight(item.getHeight());
        media.setDateModified(item.getDateModified());
        media.setPathInfo(item.getPathInfo());
        return media;
    }
}
