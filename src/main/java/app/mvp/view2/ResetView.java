/*
 * View contract for PipChromaPresenter that takes a MixInfo and declares two separate reset calls.
 */
package app.mvp.view2;

import com.jalralin.instashot.videoengine.MixInfo;
import com.jalralin.mvp.presenter.PipChromaPresenter;

public interface ResetView extends MvpView<PipChromaPresenter> {

    void setMixInfo(MixInfo mixInfo);

    void resetView();

    void reset();
}
