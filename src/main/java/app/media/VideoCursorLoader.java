/*
 * CursorLoader preset to query the external video collection for id, title, path, size,
 * modification time, dimensions and duration, with the most recently modified rows first. The
 * selection keeps rows whose MIME type equals either bound argument, video/mkv or video/mp4, each
 * filling one ? placeholder in order.
 */
package app.media;

import android.content.Context;
import android.provider.MediaStore;

import androidx.loader.content.CursorLoader;

public class VideoCursorLoader extends CursorLoader {

    private static final String[] projection = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DATE_MODIFIED,
            MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.HEIGHT,
            MediaStore.Video.Media.DURATION

    };

    public VideoCursorLoader(Context context) {
        super(context);
        setProjection(projection);
        setUri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);

        setSortOrder(MediaStore.Video.Media.DATE_MODIFIED + " DESC");

        // MIME_TYPE is used only to filter rows; it is not in the projection, so code reading the
        // cursor cannot see it.
        setSelection(MediaStore.Video.Media.MIME_TYPE + "=? or "
                + MediaStore.Video.Media.MIME_TYPE + "=?");
        setSelectionArgs(new String[]{"video/mkv", "video/mp4"});
    }

}
