package app.mvp.view2;

import com.jalralin.mvp.presenter.ImageDurationPresenter;

/**
 * View contract for image duration driven by ImageDurationPresenter.
 */
public interface ProgressView extends MvpView<ImageDurationPresenter> {
    void setLoading(boolean b);

    void setSaveEnabled(boolean b);

    void setProgressVisible(boolean b);

    /**
     * Duration shown for the image.
     */
    void setDuration(long duration);

    void setDurationEditable(boolean b);

    void setTitle(String image);

    void setProgress(int progress);
}
