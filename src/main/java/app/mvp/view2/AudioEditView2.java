/*
 * Contract a PipDurationPresenter drives to set a title, an int passed as max, and the fade-in,
 * fade-out and mute states.
 */
package app.mvp.view2;

import com.jalralin.mvp.presenter.PipDurationPresenter;

public interface AudioEditView2 extends MvpView<PipDurationPresenter> {

    void setTitle(String title);

    void setProgress(int max);

    void setFadeIn(boolean fadeIn);

    void setFadeOut(boolean fadeOut);

    void setMuted(boolean muted);
}
