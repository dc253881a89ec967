package app.editor.view;

import java.beans.PropertyChangeEvent;
import java.util.List;

import app.editor.OpacityPresenter;
import com.jalralin.instashot.entity.ResourceItem;

import views.BaseView;

/**
 * Background panel of a text item: the colour list and the spacing slider with its value.
 */
public interface OpacityView extends BaseView<OpacityPresenter> {
    void showItems(List<ResourceItem> items);

    void setCurrentPercent(float percent);

    void setDisplayPercent(float percent);

    void refreshView();

    void onPropertyChanged(PropertyChangeEvent event);
}
