package app.editor.view;

import java.beans.PropertyChangeEvent;
import java.util.List;

import app.editor.ShadowPresenter;
import com.jalralin.instashot.entity.ResourceItem;

import views.BaseView;

/**
 * Shadow panel of a text item: the colour list, the blur slider with its value and the offset sliders.
 */
public interface ShadowView extends BaseView<ShadowPresenter> {
    void showItems(List<ResourceItem> items);

    void setBlurPercent(float percent);

    void setBlurProgress(float progress);

    void refreshShadow();

    void refreshView();

    void onPropertyChanged(PropertyChangeEvent event);
}
