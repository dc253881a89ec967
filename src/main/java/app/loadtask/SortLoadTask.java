/*
 * Reads a merged cursor from MergeCursorLoader, where each row maps to an entry with up to three
 * items: base, video and image. These go into three groups that are all named and pathed "Recent",
 * and the grouped results are stored in a SparseArrayCompat under keys 3, 1 and 0. Hidden items
 * are left out, and a hidden base or video item also drops the items after it in that row.
 */
package app.loadtask;

import android.content.Context;
import android.database.MergeCursor;
import android.os.Bundle;

import androidx.loader.content.Loader;

import androidx.collection.SparseArrayCompat;

import model.FolderGroup;
import model.MediaItem2;

import java.util.Arrays;

import media.folder.CursorMapper;
import media.folder.DateSortedFolderGrouper;
import media.folder.FolderGrouper;
import media.folder.MediaCursorMapper;

import cursorloader.MergeCursorLoader;

import media.loader.BucketResult;

public class SortLoadTask extends LoaderTask<MergeCursor> {

    public SortLoadTask(Context context) {
        super(context);
    }

    /**
     * Holds the three groups that buildResult fills; the constructor gives every group the same
     * name and path.
     */
    private static class SortBuckets {
        final FolderGroup<MediaItem2> images = new FolderGroup<>();
        final FolderGroup<MediaItem2> videos = new FolderGroup<>();
        final FolderGroup<MediaItem2> audios = new FolderGroup<>();

        SortBuckets(String bucketName) {
            for (FolderGroup<MediaItem2> items : Arrays.asList(images, videos, audios)) {
                items.setName(bucketName);
                items.setPath(bucketName);
            }
        }
    }

    private BucketResult buildSections(SortBuckets buckets) {
        // Only the base-item group is built with DateSortedFolderGrouper; the other two share one
        // FolderGrouper.
        FolderGrouper imageGrouper = new FolderGrouper();
        FolderGrouper videoGrouper = new DateSortedFolderGrouper();

        BucketResult sections = new BucketResult();
        sections.sortedBuckets = new SparseArrayCompat<>();
        // Key 3 holds the groups built from base items, key 1 those from video items, and key 0
        // those from image items.
        sections.sortedBuckets.put(3, videoGrouper.buildResult(buckets.images).buckets);
        sections.sortedBuckets.put(1, imageGrouper.buildResult(buckets.videos).buckets);
        sections.sortedBuckets.put(0, imageGrouper.buildResult(buckets.audios).buckets);
        return sections;
    }

    @Override
    public Loader<MergeCursor> onCreateLoader(int id, Bundle args) {
        return new MergeCursorLoader(context);
    }

    @Override
    String getTaskName() {
        return "SortLoader Task";
    }

    @Override
    BucketResult buildResult(MergeCursor cursor) {

        SortBuckets buckets = new SortBuckets("Recent");
        CursorMapper<MediaCursorMapper.Entry> mapper = new MediaCursorMapper();

        // Rewinds so the loop starts at the first row even if the cursor was read before.
        if (cursor.getPosition() != -1) {
            cursor.moveToPosition(-1);
        }

        while (cursor.moveToNext()) {
            MediaCursorMapper.Entry entry = mapper.map(cursor);
            // 某一项被隐藏时跳过这一行余下的项
            MediaItem2 base = entry.base;
            if (base != null) {
                if (base.isHidden()) {
                    continue;
                }
                buckets.images.add(entry.base);
            }
            MediaItem2 video = entry.video;
            if (video != null) {
                if (video.isHidden()) {
                    continue;
                }
                buckets.videos.add(entry.video);
            }
            MediaItem2 image = entry.image;
            // A hidden image item skips only itself, as it is last in the row; for example, a
            // visible base, a hidden video and a visible image add only the base.
            if (image != null && !image.isHidden()) {
                buckets.audios.add(entry.image);
            }
        }

        return buildSections(buckets);
    }
}
