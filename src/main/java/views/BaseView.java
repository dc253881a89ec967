package views;

import android.os.Bundle;

import androidx.fragment.app.j_2;

import app.presenter.BasePresenter;

import mvp.MvpView;

public interface BaseView<P extends BasePresenter> extends MvpView<P> {

    boolean isViewAlive();

    boolean isDestroyed();

    j_2 getFragmentManager();

    Bundle getArguments();

    void startActivity(Class<?> cls);

    boolean hasActivity(Class<?> cls);
}
