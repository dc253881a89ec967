/*
 * Returns a single bucket holding the whole album as "Recent", without grouping or sorting; unlike
 * the base class, the bucket is included even when the album is empty.
 */
package gallery;

import java.util.ArrayList;

import androidx.collection.ArrayMap;
import media.loader.BucketResult;
import model.FolderGroup;
import model.MediaItem2;

public class RecentAlbumBuilder extends AlbumBuilder {
    @Override
    public BucketResult build(FolderGroup<MediaItem2> album) {
        ArrayMap<String, FolderGroup<MediaItem2>> buckets = new ArrayMap<>();
        buckets.put("Recent", album);
        BucketResult result = new BucketResult();
        result.buckets = new ArrayList<>(buckets.values());
        return result;
    }
}
