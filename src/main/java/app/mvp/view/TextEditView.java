/*
 * Declares a resource list view bound to ItemEditPresenter through views.BaseView. Its
 * ResourceItem comes from app.store.model, not from the entity package that AudioListView uses.
 */
package app.mvp.view;

import app.store.model.ResourceItem;

import com.jalralin.mvp.presenter.ItemEditPresenter;

import java.util.List;

import views.BaseView;

public interface TextEditView extends BaseView<ItemEditPresenter> {
    void showEmpty();

    void hideLoading();

    void showTitle(String title);

    void setItems(List<ResourceItem> items);

    void initTextEditor();

    void updateView();
}
