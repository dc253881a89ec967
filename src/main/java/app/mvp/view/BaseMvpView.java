/*
 * Adds the isViewReady query to AnimationView for views bound to a VideoPlaybackPresenter subtype.
 */
package app.mvp.view;

import com.jalralin.mvp.presenter.VideoPlaybackPresenter;

public interface BaseMvpView<P extends VideoPlaybackPresenter> extends AnimationView<P> {
    boolean isViewReady();
}
