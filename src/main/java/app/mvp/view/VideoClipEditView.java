/*
 * Declares a clip view bound to VideoSpeedPresenter3. It shares TrackView2's ColorItem list setter
 * and four-int onStateChanged callback, but it shows a VideoClip2 rather than a VideoClipItem.
 */
package app.mvp.view;

import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.mvp.presenter.VideoSpeedPresenter3;
import app.export.ColorItem;

import java.util.List;

public interface VideoClipEditView extends BaseMvpView<VideoSpeedPresenter3> {
    void setClipDuration(long duration);

    void setSelectedIndex(int index);

    void setLoading(boolean loading);

    void setPlayEnabled(boolean enabled);

    void setSeekEnabled(boolean enabled);

    void setPosition(long position);

    void onStateChanged(int state, int index, int start, int end);

    void setColors(List<ColorItem> colors);

    void showClip(VideoClip2 clip);
}
