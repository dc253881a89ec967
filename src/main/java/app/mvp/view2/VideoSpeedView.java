package app.mvp.view2;

import com.jalralin.mvp.presenter.VideoNormalSpeedPresenter;

/**
 * View contract for VideoNormalSpeedPresenter, built on AnimationView.
 */
public interface VideoSpeedView extends AnimationView<VideoNormalSpeedPresenter> {

    void showRange(long startTime, long endTime);

    void setText(String text);

    void setReverse(boolean enabled);

    /**
     * The presenter can read back the reverse state it set.
     */
    boolean isReverse();

    void setSpeedLabel(String label);

    void setSpeedValue(float speed);

    void setPitchEnabled(boolean enabled);

    void setKeepPitch(boolean enabled);

    void setVisible(boolean visible);
}
