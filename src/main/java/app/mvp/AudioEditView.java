/*
 * Declares the callbacks that ImageTextBorderPresenter can make on its view: refresh, show a
 * volume and a progress value, list ColorEntity materials, and handle property change events.
 */
package app.mvp;

import java.beans.PropertyChangeEvent;
import java.util.List;

import app.mvp.view.BaseView;
import app.presenter.ImageTextBorderPresenter;

import com.jalralin.instashot.entity.ColorEntity;

public interface AudioEditView extends BaseView<ImageTextBorderPresenter> {
   void refresh();

    void showVolume(float volume);

    void showProgress(float valueF);

    void showMaterials(List<ColorEntity> colorDatas);

    void onPropertyChanged(PropertyChangeEvent event);
}
