/*
 * Builds a BucketResult from VideoCursorLoader rows: VideoCursorMapper maps each row, every item
 * goes into one group with no hidden check, and FolderGrouper builds the result.
 */
package app.loadtask;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.content.Loader;

import model.FolderGroup;
import model.MediaItem2;

import media.folder.CursorMapper;
import media.folder.FolderGrouper;
import media.folder.VideoCursorMapper;

import cursorloader.VideoCursorLoader;

import media.loader.BucketResult;

public class VideoLoadTask extends LoaderTask<Cursor> {

    public VideoLoadTask(Context context) {
        super(context);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new VideoCursorLoader(context);
    }

    @Override
    String getTaskName() {
        return "LoadVideo Task";
    }

    @Override
    BucketResult buildResult(Cursor cursor) {

        FolderGrouper grouper = new FolderGrouper();
        CursorMapper mapper = new VideoCursorMapper();
        FolderGroup<MediaItem2> items = grouper.newGroup();

        // Rewinds to before the first row so that no row is missed if the cursor was moved
        // earlier.
        if (cursor.getPosition() != -1) {
            cursor.moveToPosition(-1);
        }

        while (cursor.moveToNext()) {
            MediaItem2 videoItem = (MediaItem2) mapper.map(cursor);
            items.add(videoItem);
        }

        return grouper.buildResult(items);
    }
}
