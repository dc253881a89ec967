/*
 * View contract for EditAudioPresenter. It takes fade-in and fade-out values both as int progress
 * and as float ratio, each with a label, plus the clip, a long duration, a long position and time
 * text.
 */
package app.mvp.view2;

import app.mvp.view.BaseView;

import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.mvp.presenter.EditAudioPresenter;

public interface AudioEditView extends BaseView<EditAudioPresenter>{
    void setRatio(float ratio);

    void setFadeInProgress(int progress);

    void setFadeOutRatio(float ratio);

    void setFadeOutProgress(int progress);

    void setDuration(long duration);

    void setClipInfo(VideoClip clip);

    void setFadeInLabel(String label);

    void setPositionUs(long positionUs);

    void setFadeOutLabel(String label);

    void setCurrentTime(String time);

    void setFadeInRatio(float ratio);

}
