package app.mvp.view2;

import android.os.Bundle;

import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.mvp.presenter.VideoVolumePresenter;

import java.util.List;

/**
 * View contract for reverse and volume driven by VideoVolumePresenter.
 */
public interface ReverseView extends MvpView<VideoVolumePresenter> {
    void setReverseProgress(int progress);

    void setReverseEnabled(boolean b);

    void setSelectedIndex(int i);

    void setVolume(float v);

    void restoreState(Bundle savedInstanceState);

    void setPlayEnabled(boolean b);

    /**
     * Upper bound for reverse progress values.
     */
    void setMaxProgress(int progress);

    /**
     * Called when reversing finishes.
     */
    void onReverseComplete();

    void setSaveEnabled(boolean b);

    void resetReverse();

    void setLoading(boolean b);

    void setClips(List<VideoClip> list);

    void setAudioEnabled(boolean b);

    void setMuteEnabled(boolean b);

    void setClip(VideoClip clip);
}
