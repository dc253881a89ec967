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
 * Groups media into albums by bucket, plus the whole input as "Recent".
 */
public class AlbumBuilder {
    // "Recent" always comes first, other albums are ordered by name
    final Comparator<Album<? extends MediaItem>> albumNameComparator =
            new Comparator<Album<? extends MediaItem>>() {
                @Override
                public int compare(Album<? extends MediaItem> a, Album<? extends MediaItem> b) {
                    // Nulls sort first; a pair of nulls still returns -1 either way, so the order
                    // is not symmetric there.
                    if (a == null || b == null) {
                        return -1;
                    }
                    String nameA = a.getName();
                    String nameB = b.getName();
                    if (nameA == null) {
                        return -1;
                    }
                    if (nameB == null) {
                        return 1;
                    }
                    if (nameA.equals("Recent") && !nameB.equals("Recent")) {
                        return -1;
                    }
                    if (nameB.equals("Recent")) {
                        if (!nameA.equals("Recent")) {
                            return 1;
                        }
                    }
                    if ((nameA.equals("Recent") && nameB.equals("Recent"))) {
                        return 0;
                    }
                    // Names equal ignoring case put the larger case-sensitive name first, e.g. "b"
                    // before "B".
                    if (nameA.equalsIgnoreCase(nameB)) {
                        int cmp = nameA.compareTo(nameB);
                        if (cmp > 0) return -1;
                        if (cmp == 0) return nameA.compareTo(nameB);
                        return 1;
                    }
                    return nameA.compareToIgnoreCase(nameB);
                }
            };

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
        // Stored under the key "Recent", so a bucket with that id would be replaced by the full
        // album.
        if (!album.isEmpty()) {
            buckets.put("Recent", album);
        }
        BucketResult result = new BucketResult();
        result.buckets = new ArrayList<>(buckets.values());
        Collections.sort(result.buckets, albumNameComparator);
        return result;
    }

    public Album<MediaItem> createRecentAlbum() {
        Album<MediaItem> recent = new Album<>();
        recent.setName("Recent");
        recent.setPath("Recent");
        return recent;
    }

    /**
     * Falls back to the parent folder name when the media store gives no bucket id.
     */
    String getBucketKey(MediaItem item) {
        String id = item.getBucketId();
        if (id == null) {
            id = FileUtils2.ensureParentDir(item.getPath());
        }
        return id;
    }

    String getBucketName(MediaItem item) {
        String name = item.getBucketName();
        if (name == null) {
            name = FileUtils2.ensureParentDir(item.getPath());
        }
        return name;
    }
}
