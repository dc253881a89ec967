/*
 * Common view contract for a BasePresenter: reports loading and saving state and the saved Bundle,
 * and opens or checks activities by class.
 */
package app.mvp.view;

import android.os.Bundle;

import mvp.MvpView;
import presenter.BasePresenter;

public interface BaseView<P extends BasePresenter> extends MvpView<P> {
    boolean isLoading();

    boolean isSaving();

    Bundle getSavedState();

    androidx.fragment.app.FragmentManager getFragmentManager();

    void openActivity(Class<?> cls);

    boolean isActivityOpen(Class<?> cls);
}
