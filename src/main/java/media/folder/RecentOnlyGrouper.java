package media.folder;

import java.util.Collections;
import java.util.List;

import model.FolderGroup;
import model.MediaItem2;

/**
 * Gives only the group of all items, with no folder groups.
 */
public class RecentOnlyGrouper extends FolderGrouper {

    @Override
    protected List<FolderGroup<MediaItem2>> groupByFolder(List<MediaItem2> items) {
        return Collections.emptyList();
    }
}
