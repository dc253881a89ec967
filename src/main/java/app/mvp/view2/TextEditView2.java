package app.mvp.view2;

import app.mvp.view.BaseView;
import com.jalralin.mvp.presenter.VideoHslDetailPresenter;

/**
 * View contract for VideoHslDetailPresenter; its one call sets a band's slider progress.
 */
public interface TextEditView2 extends BaseView<VideoHslDetailPresenter> {

    void setSliderProgress(int index, int progress);
}
