/*
 * Abstract base fragment that owns the presenter, forwards lifecycle callbacks to it and sets
 * editing-related host flags through HostViewHelper. Order matters: onAttach obtains the event bus
 * and builds the helper, onViewCreated registers on the bus and creates the presenter, and
 * onActivityCreated passes the intent, arguments and saved state to presenter.onCreate. onDestroy
 * notifies the presenter and unregisters from the bus. Host flags chosen from arguments in
 * onViewCreated are reset to defaults in onDestroyView.
 */
package com.jalralin.instashot.fragment.video;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import app.util.AppLog;

import app.presenter.VideoPresenter;

import app.ui4.FragmentChecks;
import app.ui4.FragmentUtils;

import app.util2.EventBusHelper;

import org.greenrobot.eventbus.Subscribe;

import app.view.BaseView;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

abstract public class BaseVideoFragment<V extends BaseView, T extends VideoPresenter<V>> extends BaseVideoFragment2 implements BaseView<T> {

    private static final String TAG = StringDecoder.decode("", "");

    /**
     * Null until onViewCreated, which is why the start, stop, pause, resume and destroy forwards
     * check it first.
     */
    protected T presenter;
    /**
     * Set in onAttach; onViewCreated and onDestroy rely on it being there.
     */
    EventBusHelper eventBus;
    /**
     * Built in onAttach from the host activity and used to change host state when the view is
     * created and destroyed.
     */
    protected HostViewHelper viewHelper;

    /**
     * This lookup and the two below default to true when arguments or the key are missing, while
     * shouldLockSelection and isFifthPrefEnabled default to false.
     */
    private boolean shouldShowEdit() {
        return getArguments() == null || getArguments().getBoolean(StringDecoder.decode("", ""), true);
    }

    private boolean shouldAllowRenderBounds() {
        return getArguments() == null || getArguments().getBoolean(StringDecoder.decode("", ""), true);
    }

    private boolean shouldShowResponsePointer() {
        return getArguments() == null || getArguments().getBoolean(StringDecoder.decode("", ""), true);
    }

    private boolean shouldLockSelection() {
        return getArguments() != null && getArguments().getBoolean(StringDecoder.decode("", ""), false);
    }

    private boolean isFifthPrefEnabled() {
        return getArguments() != null && getArguments().getBoolean(StringDecoder.decode("", ""), false);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        AppLog.error(getLogTag(), StringDecoder.decode("", ""));
        // The presenter may not exist yet, because state can be saved before onViewCreated has
        // run.
        if (savedInstanceState != null && presenter != null) {
            presenter.onSaveInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (presenter != null) {
            presenter.onStop();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        eventBus.registerIfAbsent(this);
        // Unchecked cast: each subclass must itself implement V, or the presenter gets a view of
        // the wrong type.
        presenter = createPresenter((V) this);
        if (!isUiDisabled()) {
            // The response pointer is always hidden while this fragment is shown; onDestroyView
            // restores it from its argument flag.
            viewHelper.setShowEdit(shouldShowEdit()).setAllowRenderBounds(shouldAllowRenderBounds()).setLockSelection(shouldLockSelection()).setShowResponsePointer(false).setVisible(R.id.afl, false).setVisible(R.id.aj4, isFifthPrefEnabled());
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        AppLog.error(getLogTag(), StringDecoder.decode("", ""));
        if (savedInstanceState != null) {
            // No null check: onViewCreated, which creates the presenter, runs before this
            // callback.
            presenter.onRestoreInstanceState(savedInstanceState);
        }
    }

    /**
     * Subclasses return true to leave host views alone; onViewCreated and onDestroyView both check
     * this.
     */
    public boolean isUiDisabled() {
        return false;
    }

    protected boolean isDefaultVisible() {
        return true;
    }

    protected boolean getDefaultCheckState() {
        return getArguments() == null || getArguments().getBoolean(StringDecoder.decode("", ""), true);
    }

    protected abstract T createPresenter(V view);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When hostActivity is null, the presenter receives a null intent.
        presenter.onCreate(hostActivity != null ? hostActivity.getIntent() : null, getArguments(), savedInstanceState);
    }

    @Subscribe
    public void onEvent(Object event) {
    }

    public void launchActivity(Class<?> activityClass) {
        // Pops the fragment of the given class from the host through FragmentUtils.
        FragmentUtils.popFragmentByClass(hostActivity, activityClass);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        eventBus = EventBusHelper.getInstance();
        viewHelper = new HostViewHelper(hostActivity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onDestroy();
        }
        // Pairs with registerIfAbsent in onViewCreated.
        eventBus.unregisterIfPresent(this);
    }

    @Override
    public boolean isFragmentShowing(Class<?> mFragmentClass) {
        return FragmentChecks.hasVisibleFragment(hostActivity, mFragmentClass);
    }

    @Override
    public boolean isActive() {
        // The fragment counts as active only while it is resumed.
        return isResumed();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (!isUiDisabled()) {
            // Restores defaults: edit shown, render bounds allowed, selection unlocked, and the
            // other flags from their argument or overridable defaults.
            viewHelper.setShowEdit(true).setAllowRenderBounds(true).setLockSelection(false).setShowResponsePointer(shouldShowResponsePointer()).setVisible(R.id.afl, getDefaultCheckState()).setVisible(R.id.aj4, isDefaultVisible());
        }
    }

}
