package app.mvp.view2;

import app.mvp.view.BaseView;

import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.mvp.presenter.EditAudioPresenter;

/**
 * View contract for audio editing driven by EditAudioPresenter.
 */
public interface AudioEditView extends BaseView<EditAudioPresenter>{
    void setProgress(float mProgress);

    void setFadeInValue(int mDuration);

    /**
     * Parameter names do not match these setters; go by the method name.
     */
    void setSpeedValue(float mFadeOutValue);

    void setFadeOutValue(int mDuration);

    void setDuration(long mDuration);

    void setAudioClip(VideoClip mAudioClip);

    void setTitle(String title);

    void setCutTime(long mDuration);

    void setPath(String mCurrentVolume);

    void setMessage(String mPlayTime);

    void setVolume(float mCurrentVolume);

}
