/*
 * Adds a four-int state callback, a position setter and a clip index setter to BaseMvpView.
 */
package app.mvp.view;

import com.jalralin.mvp.presenter.VideoPlaybackPresenter;

public interface TimelineView<P extends VideoPlaybackPresenter> extends BaseMvpView<P> {
    void onStateChanged(int state, int index, int start, int end);

    void setPosition(long position);

    void setClipIndex(int index);
}
