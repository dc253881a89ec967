/*
 * Maps each row of the cursor from FontCursorLoader through BaseMediaMapper into a MediaItem2. It
 * adds every row, hidden or not, to the recent album made by RecentAlbumBuilder, and the same
 * builder then builds the BucketResult.
 */
package app.media.loaders;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import gallery.AlbumBuilder;
import gallery.BaseMediaMapper;
import gallery.CursorMapper;
import gallery.RecentAlbumBuilder;

import media.loader.BucketResult;

import model.FolderGroup;
import model.MediaItem2;

import cursorloader.FontCursorLoader;

public class FileLoader extends Loader<Cursor> {

  public FileLoader(Context context) {
    super(context);
  }

  @Override public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
    return new FontCursorLoader(context);
  }

  @Override String taskName() {
    return "LoadFont Task";
  }

  @Override BucketResult buildResult(Cursor cursor) {
    AlbumBuilder builder = new RecentAlbumBuilder();
    CursorMapper mapper = new BaseMediaMapper();
    FolderGroup<MediaItem2> album = builder.createRecentAlbum();
    if (cursor.getPosition() != -1) cursor.moveToPosition(-1);
    while (cursor.moveToNext()) {
      // A mapped value that isn't a MediaItem2 fails this cast, and the exception ends the task
      // through Loader's onError path.
      album.add((MediaItem2) mapper.map(cursor));
    }
    return builder.build(album);
  }
}
