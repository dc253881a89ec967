package app.editor.view;

import java.beans.PropertyChangeEvent;

import app.editor.TransparencyPresenter;

import views.BaseView;

/**
 * Opacity panel of a text item: a slider and the value beside it.
 */
public interface TransparencyView extends BaseView<TransparencyPresenter> {
    void setOpacityProgress(int progress);

    void setOpacityValue(int value);

    void refreshView();

    void onPropertyChanged(PropertyChangeEvent event);
}
