package app.mvp.view;

import com.jalralin.mvp.presenter.GalreRaPresenter;

import views.BaseView;

public interface SimpleView extends BaseView<GalreRaPresenter> {
    void refreshView();
}
