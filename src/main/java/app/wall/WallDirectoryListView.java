/*
 * View contract for a directory list: it receives media items, loads directories and thumbnails by
 * path, tracks the current path and reports URI selection with a theme id.
 */
package app.wall;

import android.net.Uri;
import android.util.Size;

import com.jalralin.appwall.DirectoryListLayout;

import java.util.List;

import model.MediaItem2;

public interface WallDirectoryListView {

    void onMediaItems(MediaItem2 mediaItem, List<MediaItem2> mediaItems);

    void loadDirectory(String path, boolean isRefresh, boolean refreshCache);

    DirectoryListLayout getDirectoryLayout();

    String getCurrentPath();

    void setCurrentPath(String currentPath);

    void refresh();

    void showPath(String path);

    void onUriSelected(Uri uri, int themeId, boolean isSelected);

    void loadThumbnails(String path, boolean isRefresh, Size size);
}
