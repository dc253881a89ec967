package app.mvp.view;

import app.mvp.view2.MvpView;

import com.jalralin.mvp.presenter.VolumePresenter;

/**
 * Volume panel of a clip: a slider in percent and the volume value shown beside it.
 */
public interface VolumeView extends MvpView<VolumePresenter> {
    void setClipPosition(int index, long startTime);

    void setVolumeEnabled(boolean enabled);

    void setSliderProgress(int percent);

    void setVolumeLabel(float volume);
}
