/*
 * Combines AnimationView and BaseMvpView for one VideoNormalSpeedPresenter, covering speed,
 * reverse, pitch keeping, slow motion, locking and a warning line; isReverse and
 * isKeepPitchEnabled let the presenter read those toggles back.
 */
package app.mvp.view2;

import com.jalralin.mvp.presenter.VideoNormalSpeedPresenter;

public interface VideoSpeedView extends AnimationView<VideoNormalSpeedPresenter>, app.mvp.view.BaseMvpView<VideoNormalSpeedPresenter> {

    void showRange(long startTime, long endTime);

    void setText(String text);

    void setReverse(boolean enabled);

    boolean isReverse();

    void setSpeedLabel(String label);

    /**
     * Overloaded with the two-long setSpeedValue below; a float argument selects this one.
     */
    void setSpeedValue(float speed);

    void setPitchEnabled(boolean enabled);

    void setKeepPitch(boolean enabled);

    void setVisible(boolean visible);

    /** Shows the clip's duration now and the duration it gets at the chosen speed. */
    void setSpeedValue(long duration, long newDuration);

    void setSpeedLocked(boolean locked);

    void setSeekBarProgress(float progress);

    void setSlowMotion(boolean slowMotion);

    boolean isKeepPitchEnabled();

    void setWarningText(String text);

    void setWarningVisible(boolean visible);
}
