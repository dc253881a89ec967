/*
 * Groups media items into buckets. buildResult runs order, which subclasses may override, then
 * puts the whole list first. It then adds the per-folder groups that groupByFolder builds from
 * that ordered list, so every bucket follows the same item order.
 */
package media.folder;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import media.loader.BucketResult;
import model.FolderGroup;
import model.MediaItem2;

/**
 * Builds the folder list of a media type: first the group of all items, then one group per
 * folder, in the order the items come.
 */
public class FolderGrouper {
    /**
     * Used as both name and path of the all-items group made by newGroup.
     */
    static final String RECENT = "Recent";

    public FolderGroup<MediaItem2> newGroup() {
        FolderGroup<MediaItem2> group = new FolderGroup<>();
        group.setName(RECENT);
        group.setPath(RECENT);
        return group;
    }

    protected List<MediaItem2> order(List<MediaItem2> items) {
        return items;
    }

    public BucketResult buildResult(FolderGroup<MediaItem2> all) {
        all.setItems(order(all.getItems()));
        List<FolderGroup<MediaItem2>> buckets = new ArrayList<>();
        buckets.add(all);
        for (FolderGroup<MediaItem2> folder : groupByFolder(all.getItems())) {
            buckets.add(folder);
        }
        BucketResult result = new BucketResult();
        result.buckets = buckets;
        return result;
    }

    /**
     * Keyed by full parent path, so folders with equal names in different places stay apart, and
     * the LinkedHashMap keeps folders in first-seen order. Items /a/x, /b/y, /a/z give a[x, z]
     * then b[y].
     */
    protected List<FolderGroup<MediaItem2>> groupByFolder(List<MediaItem2> items) {
        Map<String, FolderGroup<MediaItem2>> folders = new LinkedHashMap<>();
        for (MediaItem2 item : items) {
            // Items with no path, or a bare name with no parent, get no folder but remain in the
            // all-items group.
            if (item.getPath() == null) {
                continue;
            }
            File parent = new File(item.getPath()).getParentFile();
            if (parent == null) {
                continue;
            }
            FolderGroup<MediaItem2> folder = folders.get(parent.getPath());
            if (folder == null) {
                folder = new FolderGroup<>();
                folder.setName(parent.getName());
                folder.setPath(parent.getPath());
                folders.put(parent.getPath(), folder);
            }
            folder.add(item);
        }
        return new ArrayList<>(folders.values());
    }
}
