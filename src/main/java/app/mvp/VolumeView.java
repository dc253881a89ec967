/*
 * Declares the view contract for ImageTextShadowPresenter: float volume level and fade values, a
 * volume reset, refresh, ColorEntity materials, and property change events.
 */
package app.mvp;

import java.beans.PropertyChangeEvent;
import java.util.List;

import app.mvp.view.BaseView;
import app.presenter.ImageTextShadowPresenter;

import com.jalralin.instashot.entity.ColorEntity;

public interface VolumeView extends BaseView<ImageTextShadowPresenter> {

    void showVolumeLevel(float val);

    void resetVolume();

    void refresh();

    void showFade(float val);

    void showMaterials(List<ColorEntity> colorDatas);

    void onPropertyChanged(PropertyChangeEvent event);
}
