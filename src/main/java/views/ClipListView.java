/*
 * View contract through which a LoaderPresenter hands over a list of material items to display.
 */
package views;

import java.util.List;

import app.material.MaterialManager;

import presenter.LoaderPresenter;

public interface ClipListView extends BaseView<LoaderPresenter> {
    void showClips(List<MaterialManager.MaterialItem> clips);
}
