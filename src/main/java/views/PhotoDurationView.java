package views;

import app.edit.presenter.VideoTrimPresenter;
import app.mvp.view.BaseView;

/**
 * Screen that sets how long each photo of the slideshow is shown.
 */
public interface PhotoDurationView extends BaseView<VideoTrimPresenter> {

    void setLoadingVisible(boolean visible);

    void updateDuration(long duration, boolean fromUser);
}
