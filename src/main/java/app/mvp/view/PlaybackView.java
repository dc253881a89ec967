/*
 * Declares the recording view bound to AudioRecordPresenter. It covers record enable and time,
 * start, too-short and busy notices, a recording query and a SeekState getter.
 */
package app.mvp.view;

import com.jalralin.mvp.presenter.AudioRecordPresenter;

import seek.SeekState;

public interface PlaybackView extends BaseMvpView<AudioRecordPresenter> {
    void resetRecordUi();

    void setRecordEnabled(boolean enabled);

    void setRecordTime(long time);

    void showRecordStart();

    void showTooShortToast();

    void setLoading(boolean loading);

    void setCurrentPosition(long position);

    void showRecorderBusy();

    boolean isRecording();

    SeekState getSeekState();
}
