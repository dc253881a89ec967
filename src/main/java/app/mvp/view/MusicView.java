package app.mvp.view;

import com.jalralin.mvp.presenter.VideoSpeedPresenter;

/**
 * Declares a speed view bound to VideoSpeedPresenter through TimelineView. It covers play and
 * speed enables, speed value, label, progress and hint, a keep-pitch check that can be both set
 * and read, and a slow-motion flag.
 */
public interface MusicView extends TimelineView<VideoSpeedPresenter> {
    void setPlaying(boolean playing);

    void setRange(long start, long end);

    void showFileName(String fileName);

    void setTitle(String title);

    void setSpeedEnabled(boolean enabled);

    void setPlayEnabled(boolean enabled);

    void setLoading(boolean loading);

    void setSpeed(float speed);

    boolean isSpeedValid();

    /**
     * Takes two long durations, the current one and the new one, rather than a speed factor.
     */
    void setClipSpeed(long duration, long newDuration);

    void setAudioEnabled(boolean enabled);

    void setKeepPitchChecked(boolean checked);

    boolean isKeepPitchChecked();

    void setSpeedLabel(String label);

    void setSpeedProgress(float progress);

    void setSlowMotion(boolean slowMotion);

    void setSpeedHint(String hint);

    void setSpeedHintVisible(boolean visible);

    void setPlaybackPosition(long position);
}
