package com.jalralin.instashot;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.mvp.view.EmptyView;
import app.video.ResultPresenter;

import sharehandler.ShareHandler;

/**
 * The result screen of a saved video: the save progress, the preview and the share row of
 * {@link ResultPageActivity}, with {@link ResultPresenter} as its presenter. The save service's
 * notifications open it.
 */
public class VideoResultActivity extends ResultPageActivity<EmptyView, ResultPresenter> implements EmptyView {
    private static final String TAG = "VideoResultActivity";

    /** Set when the pro page is opened from this screen (TemplateScrollFragment). */
    public boolean proPageOpened;

    @Override
    protected ResultPresenter createPresenter(EmptyView view) {
        return new ResultPresenter(view);
    }

    /** No app-specific handler: a shared file goes to the media scanner (ResultPageActivity.shareFile). */
    @Override
    protected ShareHandler createShareHandler() {
        return null;
    }

    @Override
    public void onClick(View view) {
        handleClick(view);
    }

    @Override
    public boolean isViewAlive() {
        return !isFinishing() && !isDestroyed();
    }

    @Override
    public FragmentActivity getActivity() {
        return this;
    }

    @Override
    public Bundle getArguments() {
        return getIntent().getExtras();
    }

    @Override
    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    @Override
    public boolean hasActivity(Class<?> cls) {
        return cls.isInstance(this);
    }

    @Override
    public String getSourceTag() {
        return TAG;
    }

    @Override
    public String getPageTag() {
        return TAG;
    }
}
