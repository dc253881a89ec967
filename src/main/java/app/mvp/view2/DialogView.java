/*
 * View contract for MultipleTranscodingPresenter: shows an empty state, title, subtitle, error,
 * hint and progress value, can dismiss itself, and returns its host FragmentActivity.
 */
package app.mvp.view2;

import app.mvp.view.BaseView;
import com.jalralin.mvp.presenter.MultipleTranscodingPresenter;

public interface DialogView extends BaseView<MultipleTranscodingPresenter> {

    void showEmpty();

    void showTitle(String title);

    void showSubtitle(String message);

    void showError(String message);

    void dismiss();

    void setHint(String hint);

    void setProgressValue(float progress);

    androidx.fragment.app.FragmentActivity getActivity();
}
