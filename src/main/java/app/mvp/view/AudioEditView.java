/*
 * Declares the callbacks for a view bound to VideoTrimPresenter. It extends views.BaseView, which
 * is a different type from the app.view.BaseView that AnimationView builds on.
 */
package app.mvp.view;

import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.mvp.presenter.VideoTrimPresenter;

import views.BaseView;

public interface AudioEditView extends BaseView<VideoTrimPresenter> {
    void showPath(String path);

    void setSeekProgress(float progress);

    void setDuration(long duration);

    void setPlayState(int state);

    void setTime(long time);

    void showFileName(String fileName);

    void setTitle(String title);

    void setSpeed(float speed);

    void setVolume(float volume);

    void setColor(int color);

    void showClip(VideoClip clip);
}
