/*
 * Declares the main editing screen contract, bound to VideoEditPresenter2 and extending
 * AnimationView directly rather than BaseMvpView. It exposes the container, VideoView,
 * TextureView, ItemView and Intent, and it accepts Runnables through post. It also handles
 * Bundle-based state and arguments, seek and timeline positioning, pro and purchase state, export
 * and error notices, and the opening of each editing fragment.
 */
package app.mvp.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.jalralin.graphicproc.graphicsitems.ItemView;
import com.jalralin.mvp.presenter.VideoEditPresenter2;
import com.jalralin.mvp.view.VideoView;

import seek.SeekState;
import timeline.TimelinePosition;

public interface VideoEditActivityView extends AnimationView<VideoEditPresenter2> {
    void restoreState(Bundle state);

    ViewGroup getContainer();

    void setUndoEnabled(boolean enabled);

    void setVideoDuration(long duration);

    void setPath(String path);

    void setControlsVisible(boolean visible);

    void hideToolbar();

    void release();

    void updateState(Bundle state);

    void seekTo(long position);

    boolean canEdit(boolean force);

    void hideProgress();

    void setPlayEnabled(boolean enabled);

    void showLoading();

    VideoView getVideoView();

    void setTitleText(String title);

    void showResult(boolean success, String message, int code);

    /**
     * Has the same signature as Activity.isFinishing, so an implementing Activity already
     * satisfies it.
     */
    boolean isFinishing();

    void restoreCache(Bundle state);

    void setLoading(boolean loading);

    void setTitle(Bundle extras);

    void finishResult(boolean success);

    void reload();

    /**
     * Matches Activity.getIntent in name, parameters and return type, so an Activity implementing
     * this view needs no extra method.
     */
    Intent getIntent();

    /**
     * Hands the Runnable to the implementer to run; the interface does not say on which thread it
     * runs.
     */
    void post(Runnable action);

    void initState(Bundle intent);

    void resetView();

    /**
     * readArguments, initState, applyArguments, restoreState and restoreCache all take a Bundle,
     * and the interface fixes no order among them.
     */
    void readArguments(Bundle savedInstanceState);

    void setRequestCode(int requestCode);

    void setFullscreen(boolean fullscreen);

    void showMessage(String message, int duration);

    void saveState(Bundle state);

    void resetPlayer();

    void showTitle(String title);

    void restorePosition(Bundle state);

    void showFragment(Bundle args);

    boolean isPreparing();

    void openPanel(Bundle args);

    void setSaveEnabled(boolean enabled);

    ItemView getItemView();

    void setProgressState(int state);

    boolean isEditable();

    /**
     * This getter and getPlaybackSeekState return the same SeekState type, so the type system
     * cannot catch a mix-up between them.
     */
    SeekState getSeekState();

    SeekState getPlaybackSeekState();

    void applyArguments(Bundle args);

    void refreshUi();

    void showAudioLoading(boolean loading);

    boolean isProFeatureVisible();

    void setProFeatureUsed(boolean used);

    void refreshProState();

    boolean isPurchaseFromBanner();

    void showPurchaseFailed();

    void updatePlaybackState(int state);

    void notifyPlayerState(int state);

    void setEditEnabled(boolean enabled);

    void setItemEditing(boolean editing);

    void setPreparing(boolean preparing);

    View getTextureView();

    void setCurrentPosition(long position);

    void updateTimeline(long position);

    /**
     * This and scrollTimelineTo take an int index with a long offset, the same shape as
     * AnimationView.selectClip.
     */
    void seekTimelineTo(int index, long offset);

    void scrollTimelineTo(int index, long offset);

    TimelinePosition getTimelineSeekPosition();

    int getHighlightedClipIndex();

    void updateRatioSelection(String name, int position);

    void showProcessing(boolean processing);

    /**
     * Takes a long, so large remaining sizes fit without overflow.
     */
    void showStorageInsufficient(long remaining);

    void showErrorDialog(int code, String message);

    /**
     * Carries two int codes and a message, one more code than showErrorDialog above.
     */
    void showExportCheckFailed(int code, int result, String message);

    void showEngineUnsupported();

    void showClipTooShortMessage();

    /**
     * The Runnable is only passed in, so its work happens only if the implementer calls it.
     */
    void showReplaceDurationDialog(Runnable onConfirm);

    void showDraftRestoredTip();

    void dismissTips();

    void showRewardAd();

    void onExportStarted(String outputPath);

    void finishEditing(boolean keepDraft);

    void openClipEditFragment(Bundle args);

    void openClipMenu(Bundle args);

    void openEffectFragment(Bundle args);

    void openAdjustFragment(Bundle args);

    void openFilterFragment(Bundle args);

    void openStickerFragment(Bundle args);

    void openTextFragment(Bundle args);

    void openMusicFragment(Bundle args);

    void openPipFragment(Bundle args);

    void openReverseFragment(Bundle args);

    void openSaveClientFragment(Bundle args);

    /**
     * Takes only an append flag, while the open methods above take a Bundle of arguments and
     * openClipReplacer takes a path.
     */
    void openMediaPicker(boolean append);

    void openClipReplacer(String path);
}
