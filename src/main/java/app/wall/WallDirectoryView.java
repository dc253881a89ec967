/*
 * View contract for a media wall: it reports media selection and clicks, shows loading state,
 * tracks the current path and reports URI selection.
 */
package app.wall;

import android.net.Uri;

import com.jalralin.appwall.DirectoryListLayout;

import model.MediaItem2;

public interface WallDirectoryView {

    void onMediaSelected(MediaItem2 mediaItem);

    void onMediaClick(MediaItem2 mediaItem);

    void setLoading(boolean show);

    DirectoryListLayout getDirectoryLayout();

    String getCurrentPath();

    void setCurrentPath(String currentPath);

    void refresh();

    void showPath(String path);

    void onUriSelected(Uri uri, int themeId, boolean isSelected);
}
