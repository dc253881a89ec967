package app.mvp.view;

import com.jalralin.mvp.presenter.VideoSpeedPresenter;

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
}
