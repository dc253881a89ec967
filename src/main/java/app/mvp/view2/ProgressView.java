/*
 * View contract for ImageDurationPresenter taking a title, a long duration with an editable flag,
 * an int progress, and loading, save and visibility flags.
 */
package app.mvp.view2;

import com.jalralin.mvp.presenter.ImageDurationPresenter;

public interface ProgressView extends MvpView<ImageDurationPresenter> {
    void setLoading(boolean loading);

    void setSaveEnabled(boolean enabled);

    void setProgressVisible(boolean visible);

    void setDuration(long duration);

    void setDurationEditable(boolean editable);

    void setTitle(String image);

    void setProgress(int progress);
}
