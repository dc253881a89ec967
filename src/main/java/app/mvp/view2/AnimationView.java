/*
 * Generic view contract, typed by a BaseVideoPresenter subtype, taking loading progress, a
 * selected range with duration, and playback position.
 */
package app.mvp.view2;

import com.jalralin.mvp.presenter.BaseVideoPresenter;

public interface AnimationView<P extends BaseVideoPresenter> extends MvpView<P> {
    void setLoadingProgress(int progress);

    void onRangeChanged(int selectedIndex, int startValue, int stopValue, int duration);

    void onPositionChanged(long currentPosition);
}
