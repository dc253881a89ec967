/*
 * Binds VideoHslPresenter to views.BaseView and adds no methods of its own.
 */
package app.mvp.view;

import com.jalralin.mvp.presenter.VideoHslPresenter;

import views.BaseView;

public interface EmptyView extends BaseView<VideoHslPresenter> {
}
