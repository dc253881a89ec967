/*
 * View contract driven by ImportFontPresenter: toggles busy and enabled states, hides progress,
 * and shows lists of names, paths and missing paths.
 */
package app.mvp.view;

import app.video.ImportFontPresenter;

import java.util.List;

public interface PanelView extends BaseView<ImportFontPresenter> {
    void setBusy(boolean busy);

    void setEnabled(boolean enabled);

    void hideProgress();

    void showMissingPaths(List<String> list);

    void showNames(List<String> list);

    void showPaths(List<String> list);
}
