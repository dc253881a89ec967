package app.mvp.view2;

import com.jalralin.mvp.presenter.PipDurationPresenter;

/**
 * View contract for PipDurationPresenter with title, progress, fade and mute setters.
 */
public interface AudioEditView2 extends MvpView<PipDurationPresenter> {

    void setTitle(String title);

    void setProgress(int max);

    /**
     * The parameter is named fadeOut but sets the fade-in state.
     */
    void setFadeIn(boolean fadeOut);

    void setFadeOut(boolean fadeOut);

    void setMuted(boolean muted);
}
