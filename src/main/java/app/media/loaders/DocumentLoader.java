/*
 * Turns a finished cursor from VideoCursorLoader into a BucketResult: VideoMapper maps each row,
 * every row is added with no hidden check to one recent album from AlbumBuilder, and that album is
 * built into the result.
 */
package app.media.loaders;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import gallery.AlbumBuilder;
import gallery.CursorMapper;
import gallery.VideoMapper;

import media.loader.BucketResult;

import model.FolderGroup;
import model.MediaItem2;

import cursorloader.VideoCursorLoader;

public class DocumentLoader extends Loader<Cursor> {

  public DocumentLoader(Context context) {
    super(context);
  }

  @Override public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
    return new VideoCursorLoader(context);
  }

  @Override String taskName() {
    return "LoadVideo Task";
  }

  @Override BucketResult buildResult(Cursor cursor) {
    AlbumBuilder builder = new AlbumBuilder();
    CursorMapper mapper = new VideoMapper();
    FolderGroup<MediaItem2> album = builder.createRecentAlbum();
    // Rewinds to before the first row, so the loop reads every row even if the cursor was already
    // moved; moveToNext from -1 lands on row 0.
    if (cursor.getPosition() != -1) cursor.moveToPosition(-1);
    while (cursor.moveToNext()) {
      // The raw mapper's result is cast. A non-MediaItem2 value here throws ClassCastException.
      album.add((MediaItem2) mapper.map(cursor));
    }
    return builder.build(album);
  }
}
