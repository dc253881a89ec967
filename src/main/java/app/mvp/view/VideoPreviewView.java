package app.mvp.view;

import com.jalralin.mvp.presenter.VideoPreviewPresenter;

/**
 * Preview screen with a progress bar in milliseconds over the whole project.
 */
public interface VideoPreviewView extends AnimationView<VideoPreviewPresenter> {
    void initPreview();

    void setMaxProgress(int max);

    void setProgress(int progress);

    void setSelectedClip(int index, long startTime);

    void updateView();

    void removeFragment(Class<?> cls);

    void onPlayerStateChanged(int state);
}
