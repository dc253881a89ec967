/*
 * View contract for VideoPositionPresenter on BaseMvpView: int speed, pitch, volume and duration,
 * reverse and linked flags, a float speed with an int volume, an ItemFlags curve, and fragment
 * removal by class.
 */
package app.mvp.view2;

import alrevia.ItemFlags;
import com.jalralin.mvp.presenter.VideoPositionPresenter;

public interface SpeedView2 extends app.mvp.view.BaseMvpView<VideoPositionPresenter> {

    void setLabel(String label);

    void setDuration(int duration);

    void setSpeed(int speed);

    void setPitch(int pitch);

    void setReverse(boolean reverse);

    void setVolume(int volume);

    void setLinked(boolean linked);

    void setSpeedRange(float speed, int volume);

    void setCurveSpeed(ItemFlags itemFlags);

    void removeFragment(Class<?> cls);
}
