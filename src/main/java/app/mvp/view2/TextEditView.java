/*
 * View contract for AudioRecordPresenter. It takes long start and end positions and recording
 * state, reports whether recording is active and its timeline style, and receives completion and
 * error calls.
 */
package app.mvp.view2;

import timeline.TimelinePosition;

import com.jalralin.mvp.presenter.AudioRecordPresenter;

public interface TextEditView extends MvpView<AudioRecordPresenter> {
    void resetInput();

    void setStartPosition(long startCut);

    void setRecording(boolean recording);

    void setEndPosition(long endCut);

    void setPlayEnabled(boolean enabled);

    boolean isRecordingActive();

    TimelinePosition getTimelineStyle();

    void onRecordComplete();

    void showRecordError();

    void dismiss();
}
