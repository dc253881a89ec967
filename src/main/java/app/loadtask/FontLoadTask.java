/*
 * Loads rows through FontCursorLoader and turns them into a BucketResult: each row is mapped with
 * AudioCursorMapper and added to one group from a RecentOnlyGrouper, which then builds the result.
 * Unlike the image task, no row is dropped as hidden.
 */
package app.loadtask;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.content.Loader;

import model.FolderGroup;
import model.MediaItem2;

import media.folder.AudioCursorMapper;
import media.folder.CursorMapper;
import media.folder.FolderGrouper;
import media.folder.RecentOnlyGrouper;

import cursorloader.FontCursorLoader;

import media.loader.BucketResult;

public class FontLoadTask extends LoaderTask<Cursor> {

    public FontLoadTask(Context context) {
        super(context);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new FontCursorLoader(context);
    }

    @Override
    String getTaskName() {
        return "LoadFont Task";
    }

    @Override
    BucketResult buildResult(Cursor cursor) {
        FolderGrouper grouper = new RecentOnlyGrouper();
        CursorMapper mapper = new AudioCursorMapper();
        FolderGroup<MediaItem2> items = grouper.newGroup();

        // The cursor may have been moved before, so it is put back before the first row; otherwise
        // rows above its current position would be missed.
        if (cursor.getPosition() != -1) {
            cursor.moveToPosition(-1);
        }

        while (cursor.moveToNext()) {
            MediaItem2 mediaItem = (MediaItem2) mapper.map(cursor);
            items.add(mediaItem);
        }

        return grouper.buildResult(items);
    }
}
