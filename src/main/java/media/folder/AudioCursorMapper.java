/*
 * Maps an audio row of the media store into a MediaItem2. The shared columns get a content uri
 * under the external audio collection, duration and artist are added, and the item is tagged type
 * 4.
 */
package media.folder;

import android.database.Cursor;
import android.provider.MediaStore;

import model.MediaItem2;

public class AudioCursorMapper implements CursorMapper<MediaItem2> {

    @Override
    public MediaItem2 map(Cursor cursor) {
        MediaItem2 item = CursorMapper.fill(new MediaItem2(), cursor, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        item.setDuration(CursorMapper.getLong(cursor, MediaStore.Audio.AudioColumns.DURATION));
        item.setArtist(CursorMapper.getString(cursor, MediaStore.Audio.AudioColumns.ARTIST));
        item.setType(4);
        return item;
    }
}
