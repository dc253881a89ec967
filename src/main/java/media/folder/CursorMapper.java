/*
 * Shared helpers for the mappers. fill copies the common media columns into an item, and the
 * getters read a column by name while tolerating ones a projection left out.
 */
package media.folder;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import model.MediaItem2;

/**
 * Turns the current row of a media store cursor into an item.
 */
public interface CursorMapper<T> {

    T map(Cursor cursor);

    /**
     * Copies the columns every media file has (those the cursor holds) into the item.
     */
    static <M extends MediaItem2> M fill(M item, Cursor cursor, Uri contentUri) {
        // The id is set first because the content uri is built from it; with no _ID column it is 0
        // and the uri ends in /0.
        item.setId(getLong(cursor, MediaStore.MediaColumns._ID));
        item.setPath(getString(cursor, MediaStore.MediaColumns.DATA));
        item.setUri(ContentUris.withAppendedId(contentUri, item.getId()));
        item.setMimeType(getString(cursor, MediaStore.MediaColumns.MIME_TYPE));
        item.setTitle(getString(cursor, MediaStore.MediaColumns.TITLE));
        item.setSize(getLong(cursor, MediaStore.MediaColumns.SIZE));
        item.setDateModified(getLong(cursor, MediaStore.MediaColumns.DATE_MODIFIED));
        // DATE_ADDED fills the date-taken field; width and height are read as long and narrowed to
        // int.
        item.setDateTaken(getLong(cursor, MediaStore.MediaColumns.DATE_ADDED));
        item.setWidth((int) getLong(cursor, MediaStore.MediaColumns.WIDTH));
        item.setHeight((int) getLong(cursor, MediaStore.MediaColumns.HEIGHT));
        return item;
    }

    /**
     * getColumnIndex gives -1 for a column the cursor lacks, so a missing or null column yields
     * null here and 0 below instead of an exception.
     */
    static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getLong(index);
    }
}
