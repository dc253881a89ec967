/*
 * View contract for ReversePresenter: title, message, error, hint, float progress, button state,
 * retry and dismissal, plus access to the host FragmentActivity.
 */
package app.mvp.view2;

import app.mvp.view.BaseView;
import com.jalralin.mvp.presenter.ReversePresenter;

public interface AlertView extends BaseView<ReversePresenter> {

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
