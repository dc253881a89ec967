/*
 * Generic view contract, typed by a BaseVideoPresenter subtype, receiving range changes and
 * playback position without the loading call of AnimationView.
 */
package app.mvp.view2;

import com.jalralin.mvp.presenter.BaseVideoPresenter;

public interface EventView<P extends BaseVideoPresenter> extends MvpView<P>{
    void onRangeChanged(int selectedIndex, int startValue, int stopValue, int duration);

    void onPositionChanged(long currentPosition);
}
