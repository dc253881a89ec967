/*
 * Common view contract for presenters: lifecycle checks, access to the host activity and its
 * arguments, and starting or checking activities by class.
 */
package views;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.presenter.BasePresenter;

import mvp.MvpView;

public interface BaseView<P extends BasePresenter> extends MvpView<P> {

    boolean isViewAlive();

    boolean isDestroyed();

    FragmentActivity getActivity();

    Bundle getArguments();

    void startActivity(Class<?> cls);

    boolean hasActivity(Class<?> cls);
}
