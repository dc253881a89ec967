package app.videoselection;

import android.text.TextUtils;

import app.util3.FileUtils;
import app.util.StringUtils2;
import app.view.TimelineView;

import java.util.List;

import model.FolderGroup;
import model.MediaItem2;

import presenter.BasePresenter;

/**
 * Base of the media wall presenters: it finds the album shown for a folder path and names it.
 */
public abstract class BaseWallPresenter<V extends TimelineView> extends BasePresenter<V> {

    public BaseWallPresenter(V view) {
        super(view);
    }

    /**
     * The album whose folder path is the given one, or null when there is none.
     */
    public FolderGroup<MediaItem2> findAlbum(List<FolderGroup<MediaItem2>> albums, String path) {
        if (albums == null) {
            return null;
        }
        for (FolderGroup<MediaItem2> album : albums) {
            if (album != null && TextUtils.equals(album.getPath(), path)) {
                return album;
            }
        }
        return null;
    }

    public String getDisplayPathFor(String path) {
        return StringUtils2.lastPathSegment(path);
    }

    public String getDisplayPath(FolderGroup<MediaItem2> album) {
        if (!TextUtils.isEmpty(album.getName())) {
            return album.getName();
        }
        return getDisplayPathFor(album.getPath());
    }

    /**
     * Only a file that is still on the device can be selected; a tap on any other item is a
     * plain click.
     */
    public boolean canSelect(MediaItem2 item) {
        return item != null && FileUtils.exists(item.getPath());
    }
}
