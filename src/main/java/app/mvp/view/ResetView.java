/*
 * Binds VideoBlendPresenter and adds a ColorMixInfo display, a reset and a value refresh to
 * BaseMvpView.
 */
package app.mvp.view;

import com.jalralin.instashot.videoengine.ColorMixInfo;
import com.jalralin.mvp.presenter.VideoBlendPresenter;

public interface ResetView extends BaseMvpView<VideoBlendPresenter> {
    void reset();

    void showColorInfo(ColorMixInfo info);

    void refreshValues();
}
