/*
 * Holds one loader result, either a single bucket list or bucket lists keyed by type, for
 * MediaLoaderManager to dispatch; toString reports each size, or -1 when null.
 */
package media.loader;

import java.util.List;

import model.FolderGroup;
import model.MediaItem2;
import androidx.collection.SparseArrayCompat;

public class BucketResult {
    public List<FolderGroup<MediaItem2>> buckets;
    public SparseArrayCompat<List<FolderGroup<MediaItem2>>> sortedBuckets;

    @Override
    public String toString() {
        return "BucketResult{" +
                "mBuckets=" + (buckets != null ? buckets.size() : -1) +
                ", mSortedBuckets=" + (sortedBuckets != null ? sortedBuckets.size() : -1) +
                '}';
    }
}
