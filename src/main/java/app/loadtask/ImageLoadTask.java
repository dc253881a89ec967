/*
 * Builds a folder-grouped BucketResult from the rows of ImageCursorLoader: ImageCursorMapper maps
 * each row to an item, hidden items are left out, and FolderGrouper builds the result from one
 * flat group.
 */
package app.loadtask;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.content.Loader;

import model.FolderGroup;
import model.ImageItem;
import model.MediaItem2;

import media.folder.CursorMapper;
import media.folder.FolderGrouper;
import media.folder.ImageCursorMapper;

import cursorloader.ImageCursorLoader;

import media.loader.BucketResult;

public class ImageLoadTask extends LoaderTask<Cursor> {

    public ImageLoadTask(Context context) {
        super(context);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new ImageCursorLoader(context);
    }

    @Override
    String getTaskName() {
        return "LoadImage Task";
    }

    @Override
    BucketResult buildResult(Cursor cursor) {
        FolderGrouper grouper = new FolderGrouper();
        CursorMapper<ImageItem> mapper = new ImageCursorMapper();
        FolderGroup<MediaItem2> items = grouper.newGroup();

        // Rewinds to before the first row so the loop below sees every row, even if the cursor was
        // read earlier.
        if (cursor.getPosition() != -1) {
            cursor.moveToPosition(-1);
        }

        while (cursor.moveToNext()) {
            MediaItem2 mediaItem = mapper.map(cursor);
            if (!mediaItem.isHidden()) {
                items.add(mediaItem);
            }
        }
        return grouper.buildResult(items);
    }
}
