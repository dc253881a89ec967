/*
 * Declares a volume view bound to VideoVolumePresenter. It takes a VideoClip2 list or a single
 * clip, int progress and float volume, track and selection indices, enable flags, refreshes, a
 * Bundle restore and fragment removal.
 */
package app.mvp.view;

import android.os.Bundle;

import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.mvp.presenter.VideoVolumePresenter;

import java.util.List;

public interface TransitionView extends BaseMvpView<VideoVolumePresenter> {
    void restoreState(Bundle state);

    void showEmpty();

    void setProgress(int progress);

    void setTrackIndex(int index);

    void resetVolume();

    void setPlayEnabled(boolean enabled);

    void setLoading(boolean loading);

    void setClips(List<VideoClip2> clips);

    void setApplyEnabled(boolean enabled);

    void setEditEnabled(boolean enabled);

    void setVolume(float volume);

    void setSelectedIndex(int index);

    void showClip(VideoClip2 clip);

    void setSaveEnabled(boolean enabled);

    void setVolumeEnabled(boolean enabled);

    void refreshTrack();

    void refreshUi();

    void removeFragment(Class<?> cls);
}
