/*
 * Queries the external images and then the videos in the background and joins them into one
 * MergeCursor, images first. The loader keeps the cursor it last delivered so a restart can hand
 * it back at once. It closes that cursor when a newer one replaces it or the loader resets.
 */
package cursorloader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.loader.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Queries the device's images and videos, each newest first, into one cursor.
 */
public class MergeCursorLoader extends AsyncTaskLoader<MergeCursor> {
    private static final String ORDER = MediaStore.MediaColumns.DATE_MODIFIED + " DESC";
    private MergeCursor cursor;

    public MergeCursorLoader(Context context) {
        super(context);
    }

    @Override
    public MergeCursor loadInBackground() {
        ContentResolver resolver = getContext().getContentResolver();
        List<Cursor> cursors = new ArrayList<>();
        for (Uri uri : new Uri[]{MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI}) {
            // A query that returns null is skipped, so if both return null the merge has no rows.
            Cursor part = resolver.query(uri, null, null, null, ORDER);
            if (part != null) {
                cursors.add(part);
            }
        }
        return new MergeCursor(cursors.toArray(new Cursor[0]));
    }

    @Override
    public void deliverResult(MergeCursor data) {
        // After a reset no client will take this cursor, so it is closed instead of kept.
        if (isReset()) {
            if (data != null) {
                data.close();
            }
            return;
        }
        // The old cursor is closed only after the new one is delivered, so a client is never left
        // holding a closed cursor; the checks stop it closing the cursor just delivered or closing
        // one twice.
        MergeCursor old = cursor;
        cursor = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
        if (old != null && old != data && !old.isClosed()) {
            old.close();
        }
    }

    @Override
    protected void onStartLoading() {
        // A kept cursor is handed back at once, and a new query runs only if content changed or
        // nothing is kept yet.
        if (cursor != null) {
            deliverResult(cursor);
        }
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(MergeCursor data) {
        // A cancelled load's cursor never reaches deliverResult, so it is closed here.
        if (data != null && !data.isClosed()) {
            data.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Any running load is cancelled before the kept cursor is closed and cleared, so the next
        // start queries again.
        onStopLoading();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }
}
