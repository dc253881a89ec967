/*
 * Callback that receives a media type's complete bucket list on every dispatch.
 */
package media.loader;

import java.util.List;

import model.FolderGroup;
import model.MediaItem2;

public interface BucketListener {
    void onBucketsChanged(int type, List<FolderGroup<MediaItem2>> buckets);
}
