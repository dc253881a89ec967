package gallery;

import java.util.ArrayList;

import media.loader.BucketResult;
import media.model.Album;
import media.model.MediaItem;

/**
 * Skips grouping and returns the input as a single "Recent" album, even when it is empty.
 */
public class RecentAlbumBuilder extends AlbumBuilder {
    @Override
    public BucketResult build(Album<MediaItem> album) {
        r.a_2<String, Album<MediaItem>> buckets = new r.a_2<>();
        buckets.put("Recent", album);
        BucketResult result = new BucketResult();
        result.buckets = new ArrayList<>(buckets.values());
        return result;
    }
}
