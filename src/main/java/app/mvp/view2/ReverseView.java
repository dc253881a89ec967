/*
 * View contract for VideoVolumePresenter that mixes volume controls with reverse progress. It
 * takes a clip list and a current clip, a volume, several enable flags, and reverse progress with
 * its maximum. It also receives a completion call and restores state from a Bundle.
 */
package app.mvp.view2;

import android.os.Bundle;

import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.mvp.presenter.VideoVolumePresenter;

import java.util.List;

public interface ReverseView extends MvpView<VideoVolumePresenter> {
    void setReverseProgress(int progress);

    void setReverseEnabled(boolean enabled);

    void setSelectedIndex(int index);

    void setVolume(float volume);

    void restoreState(Bundle savedInstanceState);

    void setPlayEnabled(boolean enabled);

    void setMaxProgress(int progress);

    void onReverseComplete();

    void setSaveEnabled(boolean enabled);

    void resetReverse();

    void setLoading(boolean loading);

    void setClips(List<VideoClip> list);

    void setAudioEnabled(boolean enabled);

    void setMuteEnabled(boolean enabled);

    void setClip(VideoClip clip);
}
