/*
 * Sorts a copy of the items by modification date, largest first, and leaves the input list in its
 * order.
 */
package media.folder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import model.MediaItem2;

/**
 * Orders the items newest first before grouping them.
 */
public class DateSortedFolderGrouper extends FolderGrouper {

    @Override
    protected List<MediaItem2> order(List<MediaItem2> items) {
        List<MediaItem2> sorted = new ArrayList<>(items);
        // Long.compare avoids subtraction overflow; the sort is stable, so equal dates keep their
        // incoming order.
        Collections.sort(sorted, (a, b) -> Long.compare(b.getDateModified(), a.getDateModified()));
        return sorted;
    }
}
