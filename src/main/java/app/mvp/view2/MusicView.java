/*
 * View contract for ImportExtractAudioPresenter that takes music file paths, tab and selection
 * positions and a download flag, and reports its current tab index.
 */
package app.mvp.view2;

import app.mvp.view.BaseView;

import com.jalralin.mvp.presenter.ImportExtractAudioPresenter;

import java.util.List;

public interface MusicView extends BaseView<ImportExtractAudioPresenter> {
    void clearMusicList();

    int getTabIndex();

    void setTabIndex(int index);

    void setMusicPaths(List<String> paths);

    void setDownloadEnabled(boolean enabled);

    void setSelectedPosition(int selectedPosition);
}
