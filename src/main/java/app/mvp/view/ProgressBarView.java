/*
 * Declares a duration view bound to ImageDurationPresenter. It takes int progress, duration text
 * and a total, play, apply, seek, left and right enables, a multi-clip flag and fragment
 * dismissal.
 */
package app.mvp.view;

import com.jalralin.mvp.presenter.ImageDurationPresenter;

public interface ProgressBarView extends BaseMvpView<ImageDurationPresenter> {
    void setPlayEnabled(boolean enabled);

    void setApplyEnabled(boolean enabled);

    void setLoading(boolean loading);

    void setProgress(int progress);

    void setDurationText(String text);

    void setTotalDuration(long duration);

    void setSeekEnabled(boolean enabled);

    void dismissFragment(Class<?> cls);

    void setMultiClip(boolean multiClip);

    void setLeftEnabled(boolean enabled);

    void setRightEnabled(boolean enabled);
}
