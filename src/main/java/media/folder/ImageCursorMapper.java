/*
 * Turns one image row of a media store cursor into an ImageItem, filled through CursorMapper.fill
 * and tagged with type 0, as MediaCursorMapper does for its image rows.
 */
package media.folder;

import android.database.Cursor;
import android.provider.MediaStore;

import model.ImageItem;

public class ImageCursorMapper implements CursorMapper<ImageItem> {

    @Override
    public ImageItem map(Cursor cursor) {
        ImageItem item = CursorMapper.fill(new ImageItem(), cursor, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        item.setType(0);
        return item;
    }
}
