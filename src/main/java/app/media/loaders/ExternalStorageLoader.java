/*
 * Splits each row of a merged cursor, mapped by MediaMapper, into up to three items and files the
 * visible ones into three buckets. It then builds one BucketResult whose sortedBuckets holds each
 * bucket's built list under keys 3, 1 and 0. buildResult fills a SortBuckets holder and hands it
 * to buildSortedResult, and the Loader base class runs this on an io thread after the load
 * finishes.
 */
package app.media.loaders;

import android.content.Context;
import android.database.MergeCursor;
import android.os.Bundle;

import gallery.AlbumBuilder;
import gallery.CursorMapper;
import gallery.MediaMapper;
import gallery.SortedAlbumBuilder;

import media.loader.BucketResult;

import model.FolderGroup;
import model.MediaItem2;

import cursorloader.MergeCursorLoader;

import androidx.collection.SparseArrayCompat;

import java.util.Arrays;

public class ExternalStorageLoader extends Loader<MergeCursor> {

  public ExternalStorageLoader(Context context) {
    super(context);
  }

  /**
   * Only the primary group goes through SortedAlbumBuilder; secondary and tertiary use a plain
   * AlbumBuilder. Only the buckets list of each built result is kept, so the other fields of
   * result keep whatever the BucketResult constructor set.
   */
  private BucketResult buildSortedResult(SortBuckets buckets) {
    AlbumBuilder builder = new AlbumBuilder();
    AlbumBuilder sortedBuilder = new SortedAlbumBuilder();
    BucketResult result = new BucketResult();
    result.sortedBuckets = new SparseArrayCompat<>();
    result.sortedBuckets.put(3, sortedBuilder.build(buckets.primary).buckets);
    result.sortedBuckets.put(1, builder.build(buckets.secondary).buckets);
    result.sortedBuckets.put(0, builder.build(buckets.tertiary).buckets);
    return result;
  }

  /**
   * The three groups share one path and name, so the list under every sortedBuckets key carries
   * the label passed in, here Recent.
   */
  private static class SortBuckets {
    final FolderGroup<MediaItem2> primary;
    final FolderGroup<MediaItem2> secondary;
    final FolderGroup<MediaItem2> tertiary;

    SortBuckets(String name) {
      this.primary = new FolderGroup<>();
      this.secondary = new FolderGroup<>();
      this.tertiary = new FolderGroup<>();
      for (FolderGroup album : Arrays.asList(primary, secondary, tertiary)) {
        album.setPath(name);
        album.setName(name);
      }
    }
  }

  @Override public androidx.loader.content.Loader<MergeCursor> onCreateLoader(int id, Bundle args) {
    return new MergeCursorLoader(context);
  }

  @Override String taskName() {
    return "SortLoader Task";
  }

  @Override BucketResult buildResult(MergeCursor cursor) {
    SortBuckets buckets = new SortBuckets("Recent");
    CursorMapper<MediaMapper.MediaResult> mapper = new MediaMapper();
    // Rewinds so iteration starts at row 0 even if the cursor was already moved.
    if (cursor.getPosition() != -1) cursor.moveToPosition(-1);
    while (cursor.moveToNext()) {
      MediaMapper.MediaResult result = mapper.map(cursor);
      // A hidden media or video item skips only itself.
      if (result.media != null) {
        // For example, a row with visible media, a hidden video and a visible image adds the
        // media and the image.
        if (!result.media.isHidden()) buckets.primary.add(result.media);
      }
      if (result.video != null) {
        if (!result.video.isHidden()) buckets.secondary.add(result.video);
      }
      if (result.image != null) {
        if (!result.image.isHidden()) buckets.tertiary.add(result.image);
      }
    }
    return buildSortedResult(buckets);
  }
}
