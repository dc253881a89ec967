package app.view;

import app.editor.GraphicItemPresenter;

import views.BaseView;

/**
 * Edit panel of a text item; told when the item's text model is attached.
 */
public interface GraphicEditView extends BaseView<GraphicItemPresenter> {
    void onTextModelAttached();
}
