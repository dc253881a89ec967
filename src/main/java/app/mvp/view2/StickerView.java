/*
 * View contract for VideoTextStylePresenter with a single refresh call.
 */
package app.mvp.view2;

import app.mvp.view.BaseView;

import com.jalralin.mvp.presenter.VideoTextStylePresenter;

public interface StickerView extends BaseView<VideoTextStylePresenter> {
    void refreshStyles();
}
