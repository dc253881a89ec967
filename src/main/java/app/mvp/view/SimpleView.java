/*
 * Binds GraphicItemPresenter to views.BaseView with a single refreshView call.
 */
package app.mvp.view;

import com.jalralin.mvp.presenter.GraphicItemPresenter;

import views.BaseView;

public interface SimpleView extends BaseView<GraphicItemPresenter> {
    void refreshView();
}
