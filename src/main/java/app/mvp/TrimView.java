/*
 * Declares the view contract for ImageTextLabelPresenter: refresh, show a label type,
 * list ColorEntity materials, and handle property change events.
 */
package app.mvp;

import java.beans.PropertyChangeEvent;
import java.util.List;

import app.mvp.view.BaseView;
import app.presenter.ImageTextLabelPresenter;

import com.jalralin.instashot.entity.ColorEntity;

public interface TrimView extends BaseView<ImageTextLabelPresenter> {
    void refresh();

    void showLabelType(int labelType);

    void showMaterials(List<ColorEntity> colorDatas);

    void onPropertyChanged(PropertyChangeEvent event);
}
