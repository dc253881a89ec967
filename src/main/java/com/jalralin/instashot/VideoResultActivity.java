package com.jalralin.instashot;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.mvp.view.EmptyView;
import app.settings.AppPreferences;
import app.util3.ViewUtils2;
import app.video.ResultPresenter;
import app.videosave.VideoSaverManager;
import app.videosave.VideoServiceClient;

import com.jalralin.instashot.videoengine.VideoProject;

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

    /** The project of the save shown here: the slot the editor's save writes and ResultPresenter.clearSettings clears. */
    private VideoProject project;

    /** Until the outcome shows, the home button stays disabled (ResultPageActivity dims it): the save keeps the page. */
    private boolean outcomeShown;

    /** Set when the save succeeded: the share row, dimmed until then, acts only then. */
    private boolean saved;

    @Override
    protected ResultPresenter createPresenter(EmptyView view) {
        return new ResultPresenter(view);
    }

    /** No app-specific handler: a shared file goes to the media scanner (ResultPageActivity.shareFile). */
    @Override
    protected ShareHandler createShareHandler() {
        return null;
    }

    /**
     * Joins the page to the save that the editor started: progress and the outcome come through the save client.
     * Opened again by the home for a save that stopped before its outcome (the redo flag of MainPresenter.getSelectedClip),
     * it lets the save service resume that save once the presenter's checks pass.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (checked) {
            return;
        }
        project = AppPreferences.getVideoTransCodeInfo(this);
        if (filePath == null && project != null) {
            filePath = project.outputPath;
        }
        startLoadingAnimation();
        setShareViewsAlpha(false);
        VideoSaverManager.getInstance().setCallback(this);
        int savedMode = VideoSaverManager.getInstance().getSavedMode();
        if (savedMode == -100 && AppPreferences.getSendSaveRedoEvent(this) && !canResumeSave()) {
            VideoSaverManager.getInstance().release();
            showOutcome(false);
            return;
        }
        VideoSaverManager.getInstance().bindService();
        if (savedMode != -100) {
            onSaveFinished(savedMode);
        }
    }

    /** A stopped save resumes only while its originals are there and the movies folder has room for it. */
    private boolean canResumeSave() {
        int missingCode = presenter.getMissingFilesCode(project);
        if (missingCode != 0) {
            presenter.reportMissingFiles(missingCode);
            return false;
        }
        if (!presenter.isExportable(project)) {
            presenter.reportNoSpace();
            return false;
        }
        return true;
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

    /**
     * A positive result is a saved file (a failure when the file is gone), a negative one the engine's failure code;
     * 0 is a cancelled save.
     */
    @Override
    public void onSaveFinished(int result) {
        if (result == 0) {
            return;
        }
        VideoSaverManager.getInstance().release();
        boolean saved = result > 0 && !presenter.isMissingSavedFile(project);
        if (result < 0) {
            presenter.reportFailure();
        } else if (!saved) {
            presenter.reportMissingSavedFile();
        }
        showOutcome(saved);
    }

    /** The save is over: its slot is cleared, so the home does not open this page for it again. */
    private void showOutcome(boolean saved) {
        outcomeShown = true;
        this.saved = saved;
        ViewUtils2.setVisible(loadingUi, false);
        setHomeButtonEnabled(true);
        ViewUtils2.setVisible(saveCompleteText, saved);
        ViewUtils2.setVisible(previewLayout, saved);
        setShareViewsAlpha(saved);
        ViewUtils2.setVisible(failUi, !saved);
        presenter.clearSettings();
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            onBackPressed();
        } else if (view == homeButton) {
            if (outcomeShown) {
                exitToMain();
            }
        } else if (saved || !shareViews.contains(view)) {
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
