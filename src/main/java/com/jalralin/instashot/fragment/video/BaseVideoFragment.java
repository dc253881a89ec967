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

import baseview.BaseView;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

abstract public class BaseVideoFragment<V extends BaseView, T extends VideoPresenter<V>> extends BaseVideoFragment2 implements BaseView<T> {

    private static final String TAG = StringDecoder.decode("", "");

    protected T presenter;
    EventBusHelper eventBus;

    private boolean isFirstPrefEnabled() {
        return X7() == null || X7().getBoolean(StringDecoder.decode("", ""), true);
    }

    private boolean isSecondPrefEnabled() {
        return X7() == null || X7().getBoolean(StringDecoder.decode("", ""), true);
    }

    private boolean isThirdPrefEnabled() {
        return X7() == null || X7().getBoolean(StringDecoder.decode("", ""), true);
    }

    private boolean isFourthPrefEnabled() {
        return X7() != null && X7().getBoolean(StringDecoder.decode("", ""), false);
    }

    private boolean isFifthPrefEnabled() {
        return X7() != null && X7().getBoolean(StringDecoder.decode("", ""), false);
    }

    @Override
    public void Ia() {
        super.Ia();
        if (presenter != null) {
            presenter.onPause();
        }
    }

    @Override
    public void Na() {
        super.Na();
        if (presenter != null) {
            presenter.onStart();
        }
    }

    @Override
    public void Oa(Bundle savedInstanceState) {
        super.Oa(savedInstanceState);
        AppLog.error(getLogTag(), StringDecoder.decode("", ""));
        if (savedInstanceState != null && presenter != null) {
            presenter.restoreState(savedInstanceState);
        }
    }

    @Override
    public void Pa() {
        super.Pa();
        if (presenter != null) {
            presenter.onStop();
        }
    }

    @Override
    public void Qa() {
        super.Qa();
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    @Override
    public void Ra(View view, Bundle savedInstanceState) {
        super.Ra(view, savedInstanceState);
        eventBus.registerIfAbsent(this);
        presenter = createPresenter((V) this);
        if (!isUiDisabled()) {
            ViewStateBuilder.setFirstEnabled(isFirstPrefEnabled()).setSecondEnabled(isSecondPrefEnabled()).setThirdEnabled(isFourthPrefEnabled()).setFourthEnabled(false).setChecked(R.id.afl, false).setChecked(R.id.aj4, isFifthPrefEnabled());
        }
    }

    @Override
    public void Sa(Bundle savedInstanceState) {
        super.Sa(savedInstanceState);
        AppLog.error(getLogTag(), StringDecoder.decode("", ""));
        if (savedInstanceState != null) {
            presenter.onRestoreInstanceState(savedInstanceState);
        }
    }

    public boolean isUiDisabled() {
        return false;
    }

    protected boolean isDefaultVisible() {
        return true;
    }

    protected boolean getDefaultCheckState() {
        return X7() == null || X7().getBoolean(StringDecoder.decode("", ""), true);
    }

    protected abstract T createPresenter(V view);

    @Override
    public void ma(Bundle savedInstanceState) {
        super.ma(savedInstanceState);
        presenter.onCreate(hostActivity != null ? hostActivity.getIntent() : null, X7(), savedInstanceState);
    }

    @Subscribe
    public void onEvent(Object event) {
    }

    @Override
    public void launchActivity(Class<?> activityClass) {
        FragmentUtils.popFragmentByClass(hostActivity, activityClass);
    }

    @Override
    public void pa(Context context) {
        super.pa(context);
        eventBus = EventBusHelper.getInstance();
    }

    @Override
    public void xa() {
        super.xa();
        if (presenter != null) {
            presenter.onResume();
        }
        eventBus.unregisterIfPresent(this);
    }

    @Override
    public boolean isActivityAvailable(Class<?> mFragmentClass) {
        return FragmentChecks.hasVisibleFragment(hostActivity, mFragmentClass);
    }

    @Override
    public void za() {
        super.za();
        if (!isUiDisabled()) {
            ViewStateBuilder.setFirstEnabled(true).setSecondEnabled(true).setThirdEnabled(false).setFourthEnabled(isThirdPrefEnabled()).setChecked(R.id.afl, getDefaultCheckState()).setChecked(R.id.aj4, isDefaultVisible());
        }
    }

}
