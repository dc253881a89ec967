/*
 * Groups items exactly as AlbumBuilder does, then sorts the items of every bucket, "Recent"
 * included, newest first by modification date, and finally orders the buckets with the inherited
 * name comparator. The bucket order is therefore the same as the base class produces; only the
 * order inside each bucket differs.
 */
package gallery;

import app.util.FileUtils;
import app.util.FileUtils2;
import androidx.collection.ArrayMap;
import media.loader.BucketResult;
import model.FolderGroup;
import model.MediaItem2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SortedAlbumBuilder extends AlbumBuilder {
    // Newest items first
    private final Comparator<MediaItem2> itemDateComparator = new Comparator<MediaItem2>() {
        @Override
        public int compare(MediaItem2 a, MediaItem2 b) {
            // Arguments are swapped for descending order; Long.compare avoids the overflow a
            // subtraction could cause.
            return Long.compare(b.getDateModified(), a.getDateModified());
        }
    };

    @Override
    public BucketResult build(FolderGroup<MediaItem2> album) {
        ArrayMap<String, FolderGroup<MediaItem2>> buckets = new ArrayMap<>();
        for (MediaItem2 item : album.getItems()) {
            String key = getBucketKey(item);
            FolderGroup<MediaItem2> bucket = buckets.get(key);
            if (bucket == null) {
                bucket = new FolderGroup<>();
                bucket.setName(getBucketName(item));
                bucket.setPath(FileUtils2.getParentPath(item.getPath()));
                buckets.put(key, bucket);
            }
            bucket.add(item);
        }
        if (!album.isEmpty()) {
            buckets.put("Recent", album);
        }
        // Runs after "Recent" is added so the whole album is sorted as well.
        for (FolderGroup<MediaItem2> bucket : buckets.values()) {
            Collections.sort(bucket.getItems(), itemDateComparator);
        }
        BucketResult result = new BucketResult();
        result.buckets = new ArrayList<>(buckets.values());
        Collections.sort(result.buckets, albumNameComparator);
        return result;
    }
}
