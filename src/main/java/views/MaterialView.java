/*
 * View contract for FolderBrowserPresenter that shows file lists, including missing and pending
 * ones, and toggles the loading, progress and empty states.
 */
package views;

import java.util.List;

import presenter.FolderBrowserPresenter;

public interface MaterialView extends BaseView<FolderBrowserPresenter> {
    void showLoading();

    void showFiles(List<String> files);

    void setProgressVisible(boolean isVisible);

    void showMissingFiles(List<String> missingFiles);

    void setEmptyVisible(boolean isVisible);

    void showPendingFiles(List<String> pendingFiles);
}
