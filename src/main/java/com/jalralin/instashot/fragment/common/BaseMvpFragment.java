/*
 * Binds a presenter to a fragment's lifecycle: the presenter is built from the fragment itself
 * once its view exists, receives the intent, arguments and saved state when the activity is
 * created, and then gets start, resume, pause, stop and destroy calls forwarded from the matching
 * callbacks. The create and restore steps use the presenter with no null check, while every other
 * forward is skipped when no presenter exists. Saved state flows out through onSaveInstanceState
 * and back in through onViewStateRestored. Navigation queries from the view interface are answered
 * with fragment-stack helpers on the host activity.
 */
package com.jalralin.instashot.fragment.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.mvp.view.BaseView;
import app.ui.util.FragmentChecks;
import app.ui.util.FragmentUtils;
import app.util.Logger;

import org.greenrobot.eventbus.Subscribe;

import presenter.BasePresenter;

public abstract class BaseMvpFragment<V extends BaseView, P extends BasePresenter<V>>
        extends BaseFragment implements BaseView<P> {

    /**
     * Null until onViewCreated; the null checks below cover callbacks that run before it or on a
     * fragment whose view was never created.
     */
    public P presenter;

    protected abstract P createPresenter(V view);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The presenter's destroy step runs after the base fragment's own teardown has finished.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.processDestroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.processPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.processResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.debug(getLogTag(), "onSaveInstanceState");

        if (presenter != null) {
            presenter.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.processStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (presenter != null) {
            presenter.processStop();
        }
    }

    /**
     * The unchecked cast assumes the concrete subclass also implements V; a new presenter is
     * created, replacing the old one, each time a view is created.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.presenter = createPresenter((V) this);
    }

    /**
     * Uses presenter with no null check, so it depends on onViewCreated having run first; the
     * intent passed is null when no host activity is held.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.presenter.processCreate(activity != null ? activity.getIntent() : null, getArguments(), savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        Logger.debug(getLogTag(), "onViewStateRestored");

        // Restore is forwarded only for a recreated fragment; on first creation the bundle is
        // null.
        if (savedInstanceState != null) {
            this.presenter.onRestoreInstanceState(savedInstanceState);
        }
    }

    /**
     * Reads the reveal origin from the launch arguments; gives 0 when there are no arguments or
     * the key is absent, since Bundle.getInt defaults to 0.
     */
    protected int getRevealCenterX() {
        return getArguments() != null ? getArguments().getInt("Key.Circular.Reveal.Center.X") : 0;
    }

    protected int getRevealCenterY() {
        return getArguments() != null ? getArguments().getInt("Key.Circular.Reveal.Center.Y") : 0;
    }

    /**
     * Pops the fragment of the given class off the host activity's stack through FragmentUtils.
     */
    @Override
    public void openActivity(Class<?> clazz) {
        FragmentUtils.popFragment(activity, clazz);
    }

    /**
     * Reports whether the host activity currently holds a fragment of the given type.
     */
    @Override
    public boolean isActivityOpen(Class<?> clazz) {
        return FragmentChecks.hasFragmentOfType(activity, clazz);
    }

    /**
     * Hands back the launch arguments, not a bundle saved during recreation.
     */
    @Override
    public Bundle getSavedState() {
        return getArguments();
    }

    /**
     * Presenters ask this to drop callbacks that arrive while the screen is being taken down.
     */
    @Override
    public boolean isLoading() {
        return !isAdded() || isRemoving();
    }

    /**
     * Nothing calls it on a screen of this base; screens that run a save of their own override it.
     */
    @Override
    public boolean isSaving() {
        return false;
    }

    /**
     * Empty subscriber for any event type; subclasses override it to react to bus events.
     */
    @Override
    @Subscribe
    public void onEvent(Object event) {

    }
}
