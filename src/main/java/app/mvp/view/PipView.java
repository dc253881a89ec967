/*
 * Lets a CurvePresenter set a slider's progress, chosen by index, through views.BaseView.
 */
package app.mvp.view;

import com.jalralin.mvp.presenter.CurvePresenter;

import views.BaseView;

public interface PipView extends BaseView<CurvePresenter> {
    void setSliderProgress(int index, int progress);
}
