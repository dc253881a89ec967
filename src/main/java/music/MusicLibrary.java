/*
 * Looks up the online music entry whose downloaded file is at the given path. It walks the music
 * client's list and compares the path with the server path built for each entry.
 */
package music;

import android.text.TextUtils;

import com.torsavia.slideshow.edit.loaddata.LoadDataManager;
import com.torsavia.slideshow.edit.loaddata.MusicLoadClient;
import com.torsavia.slideshow.edit.loaddata.ServerPathBuilder;
import com.torsavia.slideshow.edit.loaddata.data.MusicData;

import java.util.List;

/**
 * Finds the online music whose downloaded file is at a path.
 */
public class MusicLibrary {
    public static MusicData findByPath(String path) {
        MusicLoadClient client = LoadDataManager.getInstance().musicClient;
        // Returns null before reading the list when there is no client yet or when the path is
        // empty.
        if (client == null || TextUtils.isEmpty(path)) {
            return null;
        }
        List<MusicData> musicList = client.getMusicList();
        if (musicList == null) {
            return null;
        }
        for (MusicData item : musicList) {
            // Entries without server data are skipped, and the first match in list order is
            // returned.
            if (item != null && item.serverData != null
                    && path.equals(ServerPathBuilder.getPathForData(item.serverData))) {
                return item;
            }
        }
        return null;
    }
}
