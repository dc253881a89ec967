/*
 * Declares a clip list view bound to VideoSwapPresenter through views.BaseView. It covers the clip
 * list and count, selection, playback and loading state, position updates, seeking to a clip, and
 * per-clip change notices with a payload.
 */
package app.mvp.view;

import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.mvp.presenter.VideoSwapPresenter;

import java.util.List;

import views.BaseView;

public interface VideoEditView extends BaseView<VideoSwapPresenter> {
    void setSelectedClip(int index);

    void updatePosition(long position, int index, long offset);

    void setClipCount(int count);

    void setClips(List<VideoClip2> clips, int index);

    void notifyClipChanged(int index, Object payload);

    void hideProgress();

    void seekToClip(int index, long position);

    void showMessage(String message);

    void setLoading(boolean loading);

    void setPlaying(boolean playing);
}
