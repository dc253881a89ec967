/*
 * Declares the playback view contract for a presenter type that must extend
 * VideoPlaybackPresenter, on top of app.view.BaseView. BaseMvpView and VideoEditActivityView
 * extend it directly, and TimelineView, ContainerView and the other views extend it through
 * BaseMvpView. Any concrete class implementing one of these must therefore also supply every
 * method declared here.
 */
package app.mvp.view;

import android.animation.Animator;

import com.jalralin.mvp.presenter.VideoPlaybackPresenter;

import app.view.BaseView;

public interface AnimationView<P extends VideoPlaybackPresenter> extends BaseView<P> {
    void startAnimation(int count, long duration, Animator.AnimatorListener listener);

    void showFrame(int index, long time);

    void setInteractive(boolean interactive);

    int getCurrentIndex();

    void setDuration(long duration);

    void setAnimationTime(long time);

    void setAnimating(boolean animating);

    void hideLoading();

    void updateFrame(int index, long time);

    void setText(int index, String text);

    void setVisible(boolean visible);

    void setLabel(int index, int color, String text);

    int getAnimationType();

    void setPlaying(boolean playing);

    void setSeeking(boolean seeking);

    void setPaused(boolean paused);

    void selectClip(int index, long offset);

    void updatePosition(long position);

    void setTotalDuration(long duration);
}
