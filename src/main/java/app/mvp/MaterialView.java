/*
 * Declares the view side for ImageTextColorPresenter, which can refresh it, give it ColorEntity
 * materials and forward property change events.
 */
package app.mvp;

import java.beans.PropertyChangeEvent;
import java.util.List;

import app.mvp.view.BaseView;
import app.presenter.ImageTextColorPresenter;

import com.jalralin.instashot.entity.ColorEntity;

public interface MaterialView extends BaseView<ImageTextColorPresenter> {
    void refresh();

    void showMaterials(List<ColorEntity> materials);

    void onPropertyChanged(PropertyChangeEvent event);
}
