/*
 * View contract for PipEditPresenter: opacity and brightness as floats, a list of ColorEntity
 * filters, and a filter reset.
 */
package app.mvp.view2;

import com.jalralin.instashot.entity.ColorEntity;
import com.jalralin.mvp.presenter.PipEditPresenter;

import java.util.List;

public interface ImageEditView extends MvpView<PipEditPresenter> {

    void setOpacity(float opacity);

    void setBrightness(float brightness);

    void showFilters(List<ColorEntity> colorEntities);

    void resetFilter();
}
