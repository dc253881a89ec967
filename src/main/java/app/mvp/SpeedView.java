/*
 * Declares what ImageTextOpacityPresenter may ask of its view: show a speed or a position,
 * refresh, and handle property changes.
 */
package app.mvp;

import java.beans.PropertyChangeEvent;

import app.mvp.view.BaseView;
import app.presenter.ImageTextOpacityPresenter;

public interface SpeedView extends BaseView<ImageTextOpacityPresenter> {
    void showSpeed(int speed);

    void refresh();

    void showPosition(int selectedId);

    void onPropertyChanged(PropertyChangeEvent event);
}
