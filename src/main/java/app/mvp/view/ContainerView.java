/*
 * Adds a long position setter and a four-int state callback to BaseMvpView; TimelineView declares
 * the same two signatures.
 */
package app.mvp.view;

import com.jalralin.mvp.presenter.VideoPlaybackPresenter;

public interface ContainerView<P extends VideoPlaybackPresenter> extends BaseMvpView<P> {
    void setPosition(long position);

    void onStateChanged(int state, int index, int start, int end);
}
