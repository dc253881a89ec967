/*
 * Reads each row of the cursor from ImageCursorLoader as an ImageItem through ImageMapper. Only
 * items that are not hidden go into one recent album, which AlbumBuilder then builds into the
 * BucketResult.
 */
package app.media.loaders;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import gallery.AlbumBuilder;
import gallery.CursorMapper;
import gallery.ImageMapper;

import media.loader.BucketResult;

import model.ImageItem;
import model.FolderGroup;
import model.MediaItem2;

import cursorloader.ImageCursorLoader;

public class VideoLoader extends Loader<Cursor> {

  public VideoLoader(Context context) {
    super(context);
  }

  @Override public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
    return new ImageCursorLoader(context);
  }

  @Override String taskName() {
    return "LoadImage Task";
  }

  @Override BucketResult buildResult(Cursor cursor) {
    AlbumBuilder builder = new AlbumBuilder();
    CursorMapper<ImageItem> mapper = new ImageMapper();
    FolderGroup<MediaItem2> album = builder.createRecentAlbum();
    if (cursor.getPosition() != -1) cursor.moveToPosition(-1);
    while (cursor.moveToNext()) {
      MediaItem2 item = mapper.map(cursor);
      // Hidden rows are dropped, so if every row is hidden the recent album is built empty.
      if (!item.isHidden()) album.add(item);
    }
    return builder.build(album);
  }
}
