/*
 * Callback that receives grouped media results for one load type when loading ends.
 */
package media.loader;

import java.util.List;

import model.FolderGroup;
import model.MediaItem2;

public interface DispatchListener {
    void onLoadFinished(int type, List<FolderGroup<MediaItem2>> data);
}
