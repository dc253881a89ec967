package app.editor.view;

import java.beans.PropertyChangeEvent;
import java.util.List;

import app.editor.TextColorPresenter;
import com.jalralin.instashot.entity.ResourceItem;

import views.BaseView;

/**
 * Label panel of a text item: the colour list and the selected label style.
 */
public interface TextColorView extends BaseView<TextColorPresenter> {
    void showItems(List<ResourceItem> items);

    void setColorIndex(int index);

    void refreshView();

    void onPropertyChanged(PropertyChangeEvent event);
}
