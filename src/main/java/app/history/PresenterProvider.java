package app.history;

import com.jalralin.mvp.presenter.VideoPlayerPresenter;

/**
 * Lets player access be swapped without the static singleton.
 */
interface PresenterProvider {
    VideoPlayerPresenter get();
}
