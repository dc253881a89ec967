package app.editor.view;

import java.beans.PropertyChangeEvent;
import java.util.List;

import app.editor.FontPresenter;
import com.jalralin.instashot.entity.ResourceItem;

import views.BaseView;

/**
 * Font panel of a text item: the online font list.
 */
public interface FontView extends BaseView<FontPresenter> {
    void showItems(List<ResourceItem> items);

    void refreshView();

    void onPropertyChanged(PropertyChangeEvent event);
}
