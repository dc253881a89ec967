/*
 * Lets VideoSaveClientPresenter push a title, message, error, hint, float progress and button
 * state to its view, ask it to offer a retry or dismiss itself, and reach the host
 * FragmentActivity.
 */
package app.mvp.view2;

import app.mvp.view.BaseView;
import com.jalralin.mvp.presenter.VideoSaveClientPresenter;

/**
 * View contract for VideoSaveClientPresenter; it has the same methods as AlertView.
 */
public interface ProgressDialogView extends BaseView<VideoSaveClientPresenter> {

    void showTitle(String title);

    void showMessage(String message);

    void showError(String message);

    void setHint(String hint);

    void setProgressValue(float progress);

    void setButtonEnabled(boolean enabled);

    void dismiss();

    void showRetry();

    androidx.fragment.app.FragmentActivity getActivity();
}
