/*
 * Splits a flat album into per-folder buckets, adds the whole album as "Recent", and sorts the
 * buckets so "Recent" comes first and the rest follow by name. Items are grouped by bucket id, or
 * by their parent directory when the id is missing, and the first item of each group sets the
 * bucket's name and path. Subclasses reuse the comparator and the key and name helpers.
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

public class AlbumBuilder {
    // "Recent" always comes first, other albums are ordered by name
    final Comparator<FolderGroup<? extends MediaItem2>> albumNameComparator =
            new Comparator<FolderGroup<? extends MediaItem2>>() {
                @Override
                public int compare(FolderGroup<? extends MediaItem2> a, FolderGroup<? extends MediaItem2> b) {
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
                    // Names equal except for case are ordered by their exact comparison reversed,
                    // for example "b" ("b".compareTo("B") > 0) gives -1, so "b" sorts before "B".
                    if (nameA.equalsIgnoreCase(nameB)) {
                        int cmp = nameA.compareTo(nameB);
                        if (cmp > 0) return -1;
                        if (cmp == 0) return nameA.compareTo(nameB);
                        return 1;
                    }
                    // Different names compare case-insensitively, so "apple" precedes "Banana".
                    return nameA.compareToIgnoreCase(nameB);
                }
            };

    /**
     * Items keep the album's order inside each bucket; ArrayMap gives each key a single bucket
     * however many items share it.
     */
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
        // Added after grouping, so an empty album yields no "Recent" bucket, and a folder whose
        // key is exactly "Recent" would be replaced by the album.
        if (!album.isEmpty()) {
            buckets.put("Recent", album);
        }
        BucketResult result = new BucketResult();
        result.buckets = new ArrayList<>(buckets.values());
        Collections.sort(result.buckets, albumNameComparator);
        return result;
    }

    /**
     * Its name and path both equal "Recent", matching what the comparator looks for.
     */
    public FolderGroup<MediaItem2> createRecentAlbum() {
        FolderGroup<MediaItem2> recent = new FolderGroup<>();
        recent.setName("Recent");
        recent.setPath("Recent");
        return recent;
    }

    /**
     * Falls back to the parent directory of the path when the media store gave no bucket id.
     */
    String getBucketKey(MediaItem2 item) {
        String id = item.getBucketId();
        if (id == null) {
            id = FileUtils2.ensureParentDir(item.getPath());
        }
        return id;
    }

    String getBucketName(MediaItem2 item) {
        String name = item.getBucketName();
        if (name == null) {
            name = FileUtils2.ensureParentDir(item.getPath());
        }
        return name;
    }
}
