package app.view;

import app.editor.GalreRaPresenter;

import views.BaseView;

/**
 * Edit panel of a text item; told when the item's text model is attached.
 */
public interface GraphicEditView extends BaseView<GalreRaPresenter> {
    void onTextModelAttached();
}
