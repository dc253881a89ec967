package media.loader;

import java.util.List;

import model.Album;
import model.MediaItem;

public interface DispatchListener {
    /**
     * The list is the manager's live per-type list and changes on the next dispatch.
     */
    void onDispatch(int type, List<Album<MediaItem>> data);
}
