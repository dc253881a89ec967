package com.jalralin.instashot;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.mvp.view.EmptyView;
import app.util3.ViewUtils2;
import app.video.ResultPresenter;
import app.videosave.VideoSaverManager;
import app.videosave.VideoServiceClient;

import sharehandler.ShareHandler;

/**
 * The result screen of a saved video: the save progress, the preview and the share row of
 * {@link ResultPageActivity}, with {@link ResultPresenter} as its presenter. The save service's
 * notifications open it.
 */
public class VideoResultActivity extends ResultPageActivity<EmptyView, ResultPresenter> implements EmptyView,
        VideoServiceClient.Callback {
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

    /** Joins the page to the save that the editor started: progress and the outcome come through the save client. */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (checked) {
            return;
        }
        startLoadingAnimation();
        setShareViewsAlpha(false);
        VideoSaverManager.getInstance().setCallback(this);
        VideoSaverManager.getInstance().bindService();
        int savedMode = VideoSaverManager.getInstance().getSavedMode();
        if (savedMode != -100) {
            onSaveFinished(savedMode);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VideoSaverManager.getInstance().setCallback(null);
        VideoSaverManager.getInstance().unbindService();
    }

    @Override
    public void onConnected(int result) {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onProgress(int step, int progress) {
        ViewUtils2.setTextSafe(saveProgressText, Math.max(0, progress) + "%");
    }

    /** A positive result is a saved file, a negative one the engine's failure code; 0 is a cancelled save. */
    @Override
    public void onSaveFinished(int result) {
        if (result == 0) {
            return;
        }
        VideoSaverManager.getInstance().release();
        ViewUtils2.setVisible(loadingUi, false);
        setHomeButtonEnabled(true);
        if (result > 0) {
            ViewUtils2.setVisible(saveCompleteText, true);
            ViewUtils2.setVisible(previewLayout, true);
            setShareViewsAlpha(true);
        } else {
            ViewUtils2.setVisible(failUi, true);
            presenter.reportFailure();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            onBackPressed();
        } else if (view == homeButton) {
            exitToMain();
        } else {
            handleClick(view);
        }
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
