package gallery;

import app.util.FileUtils;
import app.util.FileUtils2;
import media.loader.BucketResult;
import media.model.Album;
import media.model.MediaItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Same grouping as the base class, with items in each album sorted newest first.
 */
public class SortedAlbumBuilder extends AlbumBuilder {
    // Newest items first
    private final Comparator<MediaItem> itemDateComparator = new Comparator<MediaItem>() {
        @Override
        public int compare(MediaItem a, MediaItem b) {
            return Long.compare(b.getDateModified(), a.getDateModified());
        }
    };

    @Override
    public BucketResult build(Album<MediaItem> album) {
        r.a_2<String, Album<MediaItem>> buckets = new r.a_2<>();
        for (MediaItem item : album.getItems()) {
            String key = getBucketKey(item);
            Album<MediaItem> bucket = buckets.get(key);
            if (bucket == null) {
                bucket = new Album<>();
                bucket.setName(getBucketName(item));
                bucket.setPath(FileUtils2.getParentPath(item.getPath()));
                buckets.put(key, bucket);
            }
            bucket.addItem(item);
        }
        if (!album.isEmpty()) {
            buckets.put("Recent", album);
        }
        // Sorts in place, so the input album's own item list is reordered too.
        for (Album<MediaItem> bucket : buckets.values()) {
            Collections.sort(bucket.getItems(), itemDateComparator);
        }
        BucketResult result = new BucketResult();
        result.buckets = new ArrayList<>(buckets.values());
        Collections.sort(result.buckets, albumNameComparator);
        return result;
    }
}
