/*
 * Declares a duration view bound to PipDurationPresenter. It takes int progress, duration text,
 * apply, play and loading state, visibility for the duration, seek bar and limit hint, and
 * fragment removal.
 */
package app.mvp.view;

import com.jalralin.mvp.presenter.PipDurationPresenter;

public interface ProgressMvpView extends BaseMvpView<PipDurationPresenter> {
    void setApplyEnabled(boolean enabled);

    void setProgress(int progress);

    void setDurationText(String text);

    void setLoading(boolean loading);

    void setPlayEnabled(boolean enabled);

    void setDurationVisible(boolean visible);

    void setSeekBarVisible(boolean visible);

    void setLimitHintVisible(boolean visible);

    void removeFragment(Class<?> cls);
}
