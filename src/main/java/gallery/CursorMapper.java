package gallery;

import android.database.Cursor;

import media.model.ImageDurationItem;
import media.model.ImageItem;
import media.model.VideoItem;

/**
 * Turns a cursor row into a media model; helpers copy shared fields into the combined item type.
 */
public abstract class CursorMapper<T> {
    CursorMapper() {
    }

    public abstract T map(Cursor cursor);

    /**
     * Duration is not copied, since image items carry none.
     */
    ImageDurationItem copyImageFields(ImageItem item) {
        ImageDurationItem media = new ImageDurationItem();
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

    ImageDurationItem copyVideoFields(VideoItem item) {
        ImageDurationItem media = new ImageDurationItem();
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
