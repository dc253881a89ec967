/*
 * View contract for PipBlendPresenter: a reset, an int mode and a float value.
 */
package app.mvp.view2;

import com.jalralin.mvp.presenter.PipBlendPresenter;

public interface AlignView extends MvpView<PipBlendPresenter> {
    void resetAlign();

    void setAlignMode(int alignY);

    void setAlignValue(float mRangeMin);
}
