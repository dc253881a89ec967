/*
 * Hosts the slideshow editor. onCreate binds the preview, timeline, toolbar and menu views, routes
 * every click through one onClick and creates VideoEditPresenter2, which from then on drives the
 * screen through the many view callbacks below: seek, duration, play state, loading, dialogs and
 * opening panels. onStart through onDestroy, saved state and activity results are forwarded to the
 * presenter after the superclass call. Tool panels slide into container r9 and full-screen pages
 * go into full_screen_fragment_container, each on the back stack under its class name, and a
 * second open of the same class is skipped. Event-bus events from panels go straight to the
 * presenter, and four pro flags decide the upgrade banner.
 */
package com.jalralin.instashot;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.jalralin.appwall.fragment.VideoSelectionCenterFragment;
import com.jalralin.graphicproc.graphicsitems.ItemView;
import com.jalralin.instashot.fragment.StickerFragment;
import com.jalralin.instashot.fragment.video.CustomVideoSizeDialog;
import com.jalralin.instashot.fragment.video.ReverseFragment;
import com.jalralin.instashot.fragment.video.VideoPiplineFragment;
import com.jalralin.instashot.fragment.video.VideoSaveClientFragment2;
import com.jalralin.instashot.fragment.video.VideoTextFragment;
import com.jalralin.instashot.widget.ColorSelectView;
import com.jalralin.mvp.presenter.VideoEditPresenter2;
import com.jalralin.mvp.view.VideoView;
import com.jalralin.startup.EditorInitializer;
import com.jalralin.track.seekbar.EmptyTimelineSeekBarListener;
import com.jalralin.track.seekbar.TimelineSeekBar;
import com.torsavia.slideshow.ProActivity;
import com.torsavia.slideshow.edit.AnimationFragment;
import com.torsavia.slideshow.edit.FrameEffectFragment;
import com.torsavia.slideshow.edit.PhotoCanvasFragment;
import com.torsavia.slideshow.edit.PhotoMusicFragment;
import com.torsavia.slideshow.edit.TransitionFragment;
import com.torsavia.slideshow.edit.VideoEffectFragment;
import com.torsavia.slideshow.edit.event.AddExtralAudioEvent;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import app.billing.PurchaseManager;
import app.editor.playback.HistoryManager;
import app.model.HistoryChangedEvent;
import app.model.IndexValue;
import app.mvp.view.VideoEditActivityView;
import app.settings.AppPreferences;
import app.ui4.FragmentChecks;
import app.util.AppLog;
import app.util.BundleBuilder;
import app.util.TimeUtils;
import app.util2.AppToast;
import app.util2.EventBusHelper;
import app.videosave.VideoSaverManager;
import event.AudioLoopEvent;
import events.MusicAddEvent;
import app.event.ClipUpdateEvent;
import event.MenuClickEvent;
import event.RemoveAudioEvent;
import seek.SeekState;
import slideshow.videomaker.music.photoslideshow.R;
import strings.StringDecoder;
import timeline.TimelinePosition;

/**
 * The editor screen: preview, timeline and the tool panels of a slideshow project. The work is
 * done by VideoEditPresenter2; this screen shows its state and hosts the panels.
 */
public class VideoEditActivity extends BaseActivity implements VideoEditActivityView, View.OnClickListener {
    private static final String TAG = "VideoEditActivity";
    /**
     * Key in this activity's private preferences that records the cut guide was shown once.
     */
    private static final String PREF_CUT_GUIDE_SHOWN = "cut_guide_shown";

    /** Set by panels once the user changed the project in them. */
    public boolean edited;
    /** Set by the music panel once a track was picked or cleared. */
    public boolean musicPicked;
    /** Set when the picker already added the first clip, so the draft is not restored again. */
    public boolean skipRestore;

    private VideoEditPresenter2 presenter;

    private ViewGroup previewLayout;
    private VideoView videoView;
    private View textureView;
    private ItemView itemView;
    private ColorSelectView colorSelectView;
    private TimelineSeekBar timelineSeekBar;
    private TextView currentTimeText;
    private TextView totalDurationText;
    private TextView titleText;
    private TextView ratioText;
    private ImageView playButton;
    private View backButton;
    private View saveButton;
    private View undoButton;
    private View redoButton;
    private View toolbar;
    private View controlsLayout;
    private View bottomLayout;
    private View progressLayout;
    private View audioLoadingView;
    private View processingView;
    private View proLayout;
    private View cutGuideView;
    private ViewGroup menuLayout;
    private View replaceButton;
    private View editClipButton;

    private String path;
    private String outputPath;
    /**
     * Kept when a restored bundle has no requestCode key, because restoreState uses the current
     * value as its default.
     */
    private int requestCode = -1;
    private int progressState;
    private long duration;
    private boolean loading;
    private boolean preparing;
    private boolean editEnabled = true;
    private boolean itemEditing;
    private boolean blocking;
    private boolean interactive = true;
    private boolean animating;
    private boolean panelVisible;
    private boolean purchaseFromBanner;
    private boolean proFeatureUsed;
    private boolean proEffectShown;
    private boolean proAnimationShown;
    private boolean proMusicShown;
    /**
     * The clip index the editor treats as current; timeline taps, seeks and playback updates all
     * write it.
     */
    private int currentIndex;
    private int animationType;
    private Bundle pendingArgs;
    private AlertDialog tipDialog;
    /**
     * Every dialog from showMessageDialog is held here until it is dismissed, so onDestroy can
     * close each one still on screen; tipDialog alone reaches only the latest.
     */
    private final List<AlertDialog> shownDialogs = new ArrayList<>();

    /**
     * Timeline callbacks; only two are overridden and the rest keep the empty behavior of
     * EmptyTimelineSeekBarListener.
     */
    private final TimelineSeekBar.OnSeekListener timelineListener = new EmptyTimelineSeekBarListener() {
        @Override
        public void onPositionScrolled(View view, int index, int currentClipIndex) {
            // A clip tapped on the timeline is selected: it becomes the editor's current clip.
            currentIndex = index;
        }

        @Override
        public void onDoubleTap(View view, int index) {
            // The transition icon after clip index was tapped: playback pauses (pausePlayback would
            // also undo the last edit) and the slide transitions open.
            presenter.pausePlayback2();
            showPanel(TransitionFragment.class, null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_edit);
        previewLayout = findViewById(R.id.preview_layout);
        videoView = findViewById(R.id.video_view);
        textureView = findViewById(R.id.texture_view);
        itemView = findViewById(R.id.vf);
        colorSelectView = findViewById(R.id.color_select_view);
        timelineSeekBar = findViewById(R.id.aeu);
        currentTimeText = findViewById(R.id.afm);
        totalDurationText = findViewById(R.id.total_clips_duration);
        titleText = findViewById(R.id.edit_title);
        ratioText = findViewById(R.id.ratio_text);
        playButton = findViewById(R.id.play_button);
        backButton = findViewById(R.id.back_button);
        saveButton = findViewById(R.id.save_button);
        undoButton = findViewById(R.id.undo_button);
        redoButton = findViewById(R.id.redo_button);
        toolbar = findViewById(R.id.edit_toolbar);
        controlsLayout = findViewById(R.id.controls_layout);
        bottomLayout = findViewById(R.id.bottom_layout);
        progressLayout = findViewById(R.id.progress_layout);
        audioLoadingView = findViewById(R.id.audio_loading);
        processingView = findViewById(R.id.processing_layout);
        proLayout = findViewById(R.id.pro_layout);
        cutGuideView = findViewById(R.id.cut_guide);
        menuLayout = findViewById(R.id.edit_menu);
        replaceButton = findViewById(R.id.replace_button);
        editClipButton = findViewById(R.id.edit_clip_button);

        // One listener serves every control; onClick tells them apart by identity and, for menu
        // items, by their parent.
        playButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        proLayout.setOnClickListener(this);
        cutGuideView.setOnClickListener(this);
        ratioText.setOnClickListener(this);
        replaceButton.setOnClickListener(this);
        editClipButton.setOnClickListener(this);
        timelineSeekBar.addTimelineListener(timelineListener);
        // Every direct child of the menu layout gets this listener; onClick reads each child's tag
        // as an integer menu id, so each child needs a tag that is a decimal string.
        for (int i = 0; i < menuLayout.getChildCount(); i++) {
            menuLayout.getChildAt(i).setOnClickListener(this);
        }

        // Created only after every view is bound and every listener set, since the view callbacks
        // below dereference these fields.
        presenter = new VideoEditPresenter2(this);
        presenter.onCreate(getIntent(), getIntent().getExtras(), savedInstanceState);
        // Undo and redo start enabled only as far as HistoryManager can undo and redo.
        setUndoEnabled(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onResume();
        }
        // Runs on each resume, so coming back from the pro screen after a purchase clears the pro
        // flags and hides the banner; it also resets purchaseFromBanner.
        refreshProState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (presenter != null) {
            presenter.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Open dialogs close before the presenter is destroyed. The list is copied first because
        // each dialog's dismiss listener removes it from shownDialogs, which must not change while
        // the loop walks it.
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
        for (AlertDialog dialog : new ArrayList<>(shownDialogs)) {
            dialog.dismiss();
        }
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The screen's own four fields go into the bundle before the presenter adds its state to
        // the same bundle.
        saveState(outState);
        if (presenter != null) {
            presenter.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Missing keys leave the fields as they are; only the screen's four fields come back here,
        // not the presenter's.
        restoreState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (presenter != null) {
            // The result intent's Uri is passed alongside, or null when no intent came back.
            presenter.onActivityResult(this, requestCode, resultCode, data, data != null ? data.getData() : null);
        }
    }

    @Override
    public void onBackPressed() {
        // Open panels and pages close first through the default back handling; only with an empty
        // back stack does back ask the presenter to leave editing.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
            return;
        }
        if (presenter != null) {
            presenter.exitEditing(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Every click is dropped while a panel sets blocking or while the screen is not
        // interactive, as during color picking.
        if (blocking || !interactive) {
            return;
        }
        if (v == playButton) {
            presenter.onPlayClicked();
        } else if (v == backButton) {
            presenter.exitEditing(true);
        } else if (v == saveButton) {
            // Save opens the size dialog only when editing is on, the player is not preparing and
            // no size dialog is open yet.
            if (editEnabled && !preparing && !FragmentChecks.hasFragment(this, CustomVideoSizeDialog.class)) {
                ((CustomVideoSizeDialog) Fragment.instantiate(this, CustomVideoSizeDialog.class.getName(), new Bundle()))
                        .show(getSupportFragmentManager(), CustomVideoSizeDialog.class.getName());
            }
        } else if (v == undoButton) {
            // Undo and redo act on the shared HistoryManager; the buttons' enabled state is
            // refreshed when a HistoryChangedEvent arrives.
            HistoryManager.getInstance(this).undo(this);
        } else if (v == redoButton) {
            HistoryManager.getInstance(this).redo(this);
        } else if (v == proLayout) {
            onBannerButtonClicked();
        } else if (v == cutGuideView) {
            cutGuideView.setVisibility(View.GONE);
        } else if (v == ratioText) {
            presenter.switchNextRatio();
        } else if (v == replaceButton) {
            presenter.replaceCurrentClip();
        } else if (v == editClipButton) {
            presenter.editCurrentClip();
        } else if (v.getParent() == menuLayout) {
            EventBusHelper.getInstance().post(new MenuClickEvent(Integer.parseInt((String) v.getTag()), null));
        }
    }

    private void showPanel(Class<? extends Fragment> cls, Bundle args) {
        // Skipped while finishing or when a fragment of this class is already present, so a double
        // tap opens one panel. Panels slide in from the bottom and back out on pop, stack over r9
        // with their class name as tag and back-stack name, which lets back close them one at a
        // time. Any exception is caught and logged, and no panel opens.
        if (isFinishing() || FragmentChecks.hasFragment(this, cls)) {
            return;
        }
        try {
            Fragment fragment = Fragment.instantiate(this, cls.getName(), args);
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.bottom_in, R.anim.bottom_out, R.anim.bottom_in, R.anim.bottom_out)
                    .add(R.id.r9, fragment, cls.getName())
                    .addToBackStack(cls.getName())
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            AppLog.error(TAG, "showPanel failed: " + e);
        }
    }

    private void showFullScreen(Class<? extends Fragment> cls, Bundle args) {
        // Same guard and tagging as showPanel, but without animation and in the full-screen
        // container.
        if (isFinishing() || FragmentChecks.hasFragment(this, cls)) {
            return;
        }
        try {
            Fragment fragment = Fragment.instantiate(this, cls.getName(), args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.full_screen_fragment_container, fragment, cls.getName())
                    .addToBackStack(cls.getName())
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            AppLog.error(TAG, "showFullScreen failed: " + e);
        }
    }

    /**
     * With a confirm action the dialog gets Cancel and OK, and OK runs it; without one it gets a
     * single OK that only closes. tipDialog keeps the latest for dismissTips, shownDialogs keeps
     * every open one for onDestroy, and the dismiss listener drops each from the list as it
     * closes.
     */
    private void showMessageDialog(String message, Runnable onConfirm) {
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(message);
        if (onConfirm != null) {
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> onConfirm.run());
        } else {
            builder.setPositiveButton(android.R.string.ok, null);
        }
        tipDialog = builder.show();
        shownDialogs.add(tipDialog);
        tipDialog.setOnDismissListener(d -> shownDialogs.remove(d));
    }

    private void updateProLayout() {
        // The banner shows only to users without pro who used or chose a pro feature: not pro with
        // proMusicShown true gives visible; pro gives hidden whatever the flags hold.
        boolean show = !PurchaseManager.isPro() && (proFeatureUsed || proEffectShown || proAnimationShown || proMusicShown);
        proLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Panel events from the event bus are handed to the presenter as they come; this and the next
     * five handlers add no logic.
     */
    @Subscribe
    public void onEvent(MenuClickEvent event) {
        presenter.onMenuClicked(event);
    }

    @Subscribe
    public void onEvent(AudioLoopEvent event) {
        presenter.addAudioLoop(event);
    }

    @Subscribe
    public void onEvent(RemoveAudioEvent event) {
        presenter.removeAudioClip(event);
    }

    @Subscribe
    public void onEvent(AddExtralAudioEvent event) {
        presenter.addExtraAudio(event);
    }

    @Subscribe
    public void onEvent(MusicAddEvent event) {
        presenter.loadAudio(event);
    }

    @Subscribe
    public void onEvent(ClipUpdateEvent event) {
        presenter.updateAudioClip(event);
    }

    @Subscribe
    public void onEvent(IndexValue event) {
        // Sets the export parameter from the event's value, with 0 as second argument, and starts
        // the export at once.
        presenter.setExportParams(event.value, 0);
        presenter.startExport();
    }

    @Subscribe
    public void onEvent(HistoryChangedEvent event) {
        // Passing true leaves the decision to canUndo and canRedo after each history change.
        setUndoEnabled(true);
    }

    // ---- members the panels call ----

    public ColorSelectView getColorSelectView() {
        return colorSelectView;
    }

    /** Turns the color-pick layer over the preview on or off; other edits wait while it is on. */
    public void setColorPickingEnabled(boolean enabled) {
        // Locking itemView and turning interactive off are what hold back other edits, because
        // onClick checks interactive; passing false undoes all three.
        colorSelectView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        itemView.setLock(enabled);
        setInteractive(!enabled);
    }

    public void hideColorSelectView() {
        // Clears the picked item before hiding, but unlike setColorPickingEnabled(false) it leaves
        // the item lock and the interactive flag as they are.
        colorSelectView.setColorSelectItem(null);
        colorSelectView.setVisibility(View.GONE);
    }

    public void setBlocking(boolean blocking) {
        this.blocking = blocking;
    }

    public void refreshEditor() {
        if (presenter != null) {
            // The ratio selection is rebuilt before the preview is redrawn, and only when a
            // presenter exists.
            presenter.initRatioSelection();
        }
        refreshUi();
    }

    public void onClipRangeChanged(int clipIndex) {
        // Highlights the changed clip on the timeline, then redraws the preview.
        timelineSeekBar.setSelectIndex(clipIndex);
        refreshUi();
    }

    public void onBannerButtonClicked() {
        // Set before the pro screen opens so the presenter can read it through
        // isPurchaseFromBanner; refreshProState clears it again on the next resume.
        purchaseFromBanner = true;
        startActivity(new Intent(this, ProActivity.class));
    }

    public void setPanelVisible(boolean visible) {
        panelVisible = visible;
        // While a panel is up the playback controls are hidden, and they come back when it goes.
        controlsLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    public boolean shouldShowCutGuide() {
        // Once showCutGuide has stored the flag this returns false from then on, even after
        // restarts, because the flag lives in the activity's own preferences file.
        return !getPreferences(MODE_PRIVATE).getBoolean(PREF_CUT_GUIDE_SHOWN, false);
    }

    public void showCutGuide(int x, int y) {
        // x and y place the guide's top-left corner in its parent's coordinates; the flag is
        // stored on every call, not only the first.
        cutGuideView.setX(x);
        cutGuideView.setY(y);
        cutGuideView.setVisibility(View.VISIBLE);
        getPreferences(MODE_PRIVATE).edit().putBoolean(PREF_CUT_GUIDE_SHOWN, true).apply();
    }

    /** Pro effect chosen in the effect panel. */
    public void showProPanel(boolean show) {
        proEffectShown = show;
        updateProLayout();
    }

    /**
     * isPipShowing and setPipShowing read and write the same effect flag as showProPanel.
     */
    public boolean isPipShowing() {
        return proEffectShown;
    }

    public void setPipShowing(boolean showing) {
        proEffectShown = showing;
        updateProLayout();
    }

    /** Pro animation chosen in the animation panel. */
    public void showProLayout(boolean show) {
        proAnimationShown = show;
        updateProLayout();
    }

    /**
     * isProLayoutShown and removeProLayout share proAnimationShown with showProLayout;
     * removeProLayout stores its argument as given.
     */
    public boolean isProLayoutShown() {
        return proAnimationShown;
    }

    public void removeProLayout(boolean show) {
        proAnimationShown = show;
        updateProLayout();
    }

    /** Pro music chosen in the music panel. */
    public void showProDialog(boolean show) {
        proMusicShown = show;
        updateProLayout();
    }

    /**
     * isAudioPanelVisible and setAudioPanelVisible share proMusicShown with showProDialog.
     */
    public boolean isAudioPanelVisible() {
        return proMusicShown;
    }

    public void setAudioPanelVisible(boolean visible) {
        proMusicShown = visible;
        updateProLayout();
    }

    // ---- BaseView ----

    @Override
    public boolean isActive() {
        // True only while the activity is not finishing and its lifecycle is at STARTED or
        // RESUMED, that is between onStart and onStop.
        return !isFinishing() && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }

    @Override
    public boolean isFragmentShowing(Class<?> fragmentClass) {
        return FragmentChecks.hasVisibleFragment(this, fragmentClass);
    }

    // ---- AnimationView ----

    @Override
    public void startAnimation(int count, long duration, Animator.AnimatorListener listener) {
        // Fades the preview from half to full opacity over duration ms, count times in total:
        // count 3 means 2 repeats, and count 0 or 1 means a single run. Each repeat starts again
        // at 0.5, and the alpha ends at 1.
        ValueAnimator animator = ValueAnimator.ofFloat(0.5f, 1f);
        animator.setDuration(duration);
        animator.setRepeatCount(Math.max(0, count - 1));
        animator.addUpdateListener(a -> previewLayout.setAlpha((Float) a.getAnimatedValue()));
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    @Override
    public void showFrame(int index, long time) {
        // Jumps the timeline to the frame at once; updateFrame below scrolls there smoothly
        // instead.
        currentIndex = index;
        timelineSeekBar.seekToTime(index, time);
    }

    @Override
    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    @Override
    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public void setDuration(long duration) {
        setVideoDuration(duration);
    }

    @Override
    public void setAnimationTime(long time) {
        setCurrentPosition(time);
    }

    @Override
    public void setAnimating(boolean animating) {
        this.animating = animating;
        // The play button stays disabled while an animation runs.
        playButton.setEnabled(!animating);
    }

    @Override
    public void hideLoading() {
        setLoading(false);
    }

    @Override
    public void updateFrame(int index, long time) {
        currentIndex = index;
        timelineSeekBar.seekToTimeSmooth(index, time);
    }

    @Override
    public void setText(int index, String text) {
        titleText.setText(text);
    }

    @Override
    public void setVisible(boolean visible) {
        previewLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setLabel(int index, int color, String text) {
        ratioText.setTextColor(color);
        ratioText.setText(text);
    }

    @Override
    public int getAnimationType() {
        return animationType;
    }

    @Override
    public void setPlaying(boolean playing) {
        // Drawable zv while playing and a1a otherwise; notifyPlayerState and resetPlayer use the
        // same pair.
        playButton.setImageResource(playing ? R.drawable.zv : R.drawable.a1a);
    }

    @Override
    public void setSeeking(boolean seeking) {
        setLoading(seeking);
    }

    @Override
    public void setPaused(boolean paused) {
        // Paused maps to the not-playing icon.
        setPlaying(!paused);
    }

    @Override
    public void selectClip(int index, long offset) {
        // Highlights the clip and jumps the timeline to offset inside it.
        currentIndex = index;
        timelineSeekBar.setSelectIndex(index);
        timelineSeekBar.seekToTime(index, offset);
    }

    @Override
    public void updatePosition(long position) {
        setCurrentPosition(position);
    }

    @Override
    public void setTotalDuration(long duration) {
        setVideoDuration(duration);
    }

    // ---- VideoEditActivityView ----

    @Override
    public void restoreState(Bundle state) {
        // A null bundle changes nothing, and each missing key keeps the field's current value.
        // saveState writes exactly these four keys; restoreCache, initState, readArguments and
        // applyArguments all end here.
        if (state == null) {
            return;
        }
        edited = state.getBoolean("edited", edited);
        musicPicked = state.getBoolean("musicPicked", musicPicked);
        path = state.getString("path", path);
        requestCode = state.getInt("requestCode", requestCode);
    }

    @Override
    public ViewGroup getContainer() {
        return previewLayout;
    }

    @Override
    public void setUndoEnabled(boolean enabled) {
        // Each button is on only when enabled is true and the history has a step in that
        // direction.
        undoButton.setEnabled(enabled && HistoryManager.getInstance(this).canUndo());
        redoButton.setEnabled(enabled && HistoryManager.getInstance(this).canRedo());
    }

    @Override
    public void setVideoDuration(long duration) {
        this.duration = duration;
        // The total label is formatted by TimeUtils from the stored duration.
        totalDurationText.setText(TimeUtils.formatDuration(duration));
    }

    @Override
    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public void setControlsVisible(boolean visible) {
        controlsLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void hideToolbar() {
        toolbar.setVisibility(View.GONE);
    }

    @Override
    public void release() {
        if (presenter != null) {
            presenter.release();
        }
    }

    @Override
    public void updateState(Bundle state) {
        if (state != null) {
            // Merges the bundle into the launching intent's extras; recreate in reload keeps that
            // intent, so onCreate passes these extras to the new presenter.
            getIntent().putExtras(state);
        }
    }

    @Override
    public void seekTo(long position) {
        // The player seeks through the presenter, and the time label updates even when there is no
        // presenter.
        if (presenter != null) {
            presenter.seekPlayerTo(position);
        }
        setCurrentPosition(position);
    }

    @Override
    public boolean canEdit(boolean force) {
        // force skips every check; otherwise editing needs editEnabled and no loading, preparing
        // or blocking. Example: loading true and force false gives false.
        return force || (editEnabled && !loading && !preparing && !blocking);
    }

    @Override
    public void hideProgress() {
        progressLayout.setVisibility(View.GONE);
    }

    @Override
    public void setPlayEnabled(boolean enabled) {
        playButton.setEnabled(enabled);
    }

    @Override
    public void showLoading() {
        setLoading(true);
    }

    @Override
    public VideoView getVideoView() {
        return videoView;
    }

    @Override
    public void setTitleText(String title) {
        titleText.setText(title);
    }

    @Override
    public void showResult(boolean success, String message, int code) {
        // Logged at error level whatever success is; code is only logged, and the message goes
        // into an OK-only dialog.
        AppLog.error(TAG, "result " + success + " code " + code);
        showMessageDialog(message, null);
    }

    @Override
    public void restoreCache(Bundle state) {
        restoreState(state);
    }

    @Override
    public void setLoading(boolean loading) {
        // The loading flag also feeds canEdit, so edits wait while the overlay shows.
        this.loading = loading;
        progressLayout.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setTitle(Bundle extras) {
        if (extras != null) {
            setTitleText(extras.getString(StringDecoder.decode("", "")));
        }
    }

    @Override
    public void finishResult(boolean success) {
        // The caller sees RESULT_OK or RESULT_CANCELED before the screen closes.
        setResult(success ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    @Override
    public void reload() {
        recreate();
    }

    @Override
    public void post(Runnable action) {
        // Runs the action on the main thread through the preview layout's queue; if the view is
        // not attached yet, it waits until attachment.
        previewLayout.post(action);
    }

    @Override
    public void initState(Bundle state) {
        restoreState(state);
    }

    @Override
    public void resetView() {
        // Hides the loading and processing overlays and the cut guide, and turns color picking
        // off, which also unlocks items and makes the screen interactive again.
        setLoading(false);
        showProcessing(false);
        setColorPickingEnabled(false);
        cutGuideView.setVisibility(View.GONE);
    }

    @Override
    public void readArguments(Bundle savedInstanceState) {
        restoreState(savedInstanceState);
    }

    @Override
    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        toolbar.setVisibility(fullscreen ? View.GONE : View.VISIBLE);
        bottomLayout.setVisibility(fullscreen ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showMessage(String message, int duration) {
        AppToast.showTextDuration(this, message, duration);
    }

    @Override
    public void saveState(Bundle state) {
        state.putBoolean("edited", edited);
        state.putBoolean("musicPicked", musicPicked);
        state.putString("path", path);
        state.putInt("requestCode", requestCode);
    }

    @Override
    public void resetPlayer() {
        // Back to 0 with the not-playing icon, the same icon setPlaying(false) sets.
        seekTo(0L);
        updatePlaybackState(R.drawable.a1a);
    }

    @Override
    public void showTitle(String title) {
        toolbar.setVisibility(View.VISIBLE);
        setTitleText(title);
    }

    @Override
    public void restorePosition(Bundle state) {
        if (state != null) {
            // The position comes from the bundle's position key, 0 when the key is missing.
            seekTo(state.getLong("position", 0L));
        }
    }

    @Override
    public void showFragment(Bundle args) {
        // No first-commit code calls this; it opens no panel.
    }

    @Override
    public boolean isPreparing() {
        return preparing;
    }

    @Override
    public void openPanel(Bundle args) {
        // No first-commit code calls this; it opens no panel.
    }

    @Override
    public void setSaveEnabled(boolean enabled) {
        saveButton.setEnabled(enabled);
    }

    @Override
    public ItemView getItemView() {
        return itemView;
    }

    @Override
    public void setProgressState(int state) {
        // Any nonzero state shows the loading overlay and 0 hides it; the state is stored as
        // given.
        progressState = state;
        setLoading(state != 0);
    }

    @Override
    public boolean isEditable() {
        return canEdit(false);
    }

    @Override
    public SeekState getSeekState() {
        // Copies clip index, offset and absolute timestamp from the timeline; when the timeline
        // gives no position, the SeekState is returned as constructed.
        SeekState state = new SeekState();
        TimelinePosition info = timelineSeekBar.getCurrentUsInfo();
        if (info != null) {
            state.index = info.clipIndex;
            state.offset = info.offsetUs;
            state.timestamp = info.timestampUs;
        }
        return state;
    }

    @Override
    public SeekState getPlaybackSeekState() {
        // Index and offset still come from the timeline, but the timestamp is replaced with the
        // presenter's seek position.
        SeekState state = getSeekState();
        if (presenter != null) {
            state.timestamp = presenter.getSeekPosition();
        }
        return state;
    }

    @Override
    public void applyArguments(Bundle args) {
        pendingArgs = args;
        restoreState(args);
    }

    @Override
    public void refreshUi() {
        // postInvalidate may be called from any thread; requestLayout makes the preview measure
        // again.
        itemView.postInvalidate();
        previewLayout.requestLayout();
    }

    @Override
    public void showAudioLoading(boolean loading) {
        audioLoadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isProFeatureVisible() {
        // Reads the banner itself, which updateProLayout keeps in step with the four flags.
        return proLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setProFeatureUsed(boolean used) {
        proFeatureUsed = used;
        updateProLayout();
    }

    @Override
    public void refreshProState() {
        // Once pro is active the chained assignment clears all four flags together;
        // purchaseFromBanner clears on every call, pro or not.
        if (PurchaseManager.isPro()) {
            proFeatureUsed = proEffectShown = proAnimationShown = proMusicShown = false;
        }
        purchaseFromBanner = false;
        updateProLayout();
    }

    @Override
    public boolean isPurchaseFromBanner() {
        return purchaseFromBanner;
    }

    @Override
    public void showPurchaseFailed() {
        // The attempt no longer counts as coming from the banner once it fails.
        purchaseFromBanner = false;
        AppToast.showTextRes(this, R.string.purchase_failed);
    }

    @Override
    public void updatePlaybackState(int state) {
        playButton.setImageResource(state);
    }

    @Override
    public void notifyPlayerState(int state) {
        setPreparing(false);
        // Any state report ends preparing; states 2 and 4 show a1a, every other state zv.
        playButton.setImageResource(state == 2 || state == 4 ? R.drawable.a1a : R.drawable.zv);
    }

    @Override
    public void setEditEnabled(boolean enabled) {
        // Disabling also turns off save and makes the timeline ignore every touch; canEdit reads
        // editEnabled too.
        editEnabled = enabled;
        saveButton.setEnabled(enabled);
        timelineSeekBar.setIgnoreAllTouchEvent(!enabled);
    }

    @Override
    public void setItemEditing(boolean editing) {
        itemEditing = editing;
        // The lock is the reverse of editing; setColorPickingEnabled writes the same lock, so
        // whichever runs last decides it.
        itemView.setLock(!editing);
    }

    @Override
    public void setPreparing(boolean preparing) {
        // Read by the save click and canEdit; notifyPlayerState clears it on the next state
        // report.
        this.preparing = preparing;
    }

    @Override
    public View getTextureView() {
        return textureView;
    }

    @Override
    public void setCurrentPosition(long position) {
        // Updates only the time label, not the timeline.
        currentTimeText.setText(TimeUtils.formatDuration(position));
    }

    @Override
    public void updateTimeline(long position) {
        // After the label, the current clip is taken from the timeline, but a negative index
        // leaves currentIndex as it was.
        setCurrentPosition(position);
        SeekState state = getSeekState();
        if (state.index >= 0) {
            currentIndex = state.index;
        }
    }

    @Override
    public void seekTimelineTo(int index, long offset) {
        // Jumps at once; scrollTimelineTo below scrolls smoothly to the same place.
        currentIndex = index;
        timelineSeekBar.seekToTime(index, offset);
    }

    @Override
    public void scrollTimelineTo(int index, long offset) {
        currentIndex = index;
        timelineSeekBar.seekToTimeSmooth(index, offset);
    }

    @Override
    public TimelinePosition getTimelineSeekPosition() {
        return timelineSeekBar.getCurrentUsInfo();
    }

    @Override
    public int getHighlightedClipIndex() {
        // The clip highlighted on the timeline, which can differ from currentIndex.
        return timelineSeekBar.getSelectClipIndex();
    }

    @Override
    public void updateRatioSelection(String name, int position) {
        ratioText.setText(name);
    }

    @Override
    public void showProcessing(boolean processing) {
        processingView.setVisibility(processing ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showStorageInsufficient(long remaining) {
        // The remaining amount is not put in the message; the dialog shows the fixed storage text
        // with one OK.
        showMessageDialog(getString(R.string.storage_insufficient), null);
    }

    @Override
    public void showErrorDialog(int code, String message) {
        AppLog.error(TAG, "error " + code);
        showMessageDialog(message, null);
    }

    @Override
    public void showExportCheckFailed(int code, int result, String message) {
        AppLog.error(TAG, "export check failed " + code + " " + result);
        showMessageDialog(message, null);
    }

    @Override
    public void showEngineUnsupported() {
        // OK finishes the editor; Cancel only closes the dialog and leaves the editor open.
        showMessageDialog(getString(R.string.engine_unsupported), this::finish);
    }

    @Override
    public void showClipTooShortMessage() {
        AppToast.showTextRes(this, R.string.clip_too_short);
    }

    @Override
    public void showReplaceDurationDialog(Runnable onConfirm) {
        // The replacement goes ahead only when the user presses OK.
        showMessageDialog(getString(R.string.replace_duration_tip), onConfirm);
    }

    @Override
    public void showDraftRestoredTip() {
        AppToast.showTextRes(this, R.string.draft_restored);
    }

    @Override
    public void dismissTips() {
        // Closes only the latest dialog; older ones in shownDialogs stay open. The cut guide hides
        // as well.
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
        cutGuideView.setVisibility(View.GONE);
    }

    @Override
    public void showRewardAd() {
        // Opens the pro screen the same way the banner does, so purchaseFromBanner becomes true
        // here too.
        onBannerButtonClicked();
    }

    @Override
    public void onExportStarted(String outputPath) {
        // Disables save and shows processing, hands the save to VideoSaverManager with the stored
        // transcode settings, then opens the result page with the output path and finishes, so the
        // editor leaves the back stack while saving runs.
        this.outputPath = outputPath;
        setSaveEnabled(false);
        showProcessing(true);
        VideoSaverManager.getInstance().startSave(AppPreferences.getVideoTransCodeInfo(this), null);
        startActivity(new Intent(this, VideoResultActivity.class).putExtra("Key.Save.File.Path", outputPath));
        finish();
    }

    @Override
    public void finishEditing(boolean keepDraft) {
        AppLog.error(TAG, "finishEditing keepDraft=" + keepDraft);
        // autoLoad takes keepDraft before onDataChanged runs, so the presenter sees the choice;
        // the editor is then reset, keeping the draft only if asked, before exitToMain.
        presenter.autoLoad = keepDraft;
        presenter.onDataChanged();
        EditorInitializer.resetEditor(this, false, true, keepDraft);
        exitToMain();
    }

    /** The clip to replace is picked in the media selection (the caller set the replace index). */
    @Override
    public void openClipEditFragment(Bundle args) {
        showFullScreen(VideoSelectionCenterFragment.class, args);
    }

    /** Its arguments are the timeline flags that BaseTimelineFragment reads: the canvas panel. */
    @Override
    public void openClipMenu(Bundle args) {
        showPanel(PhotoCanvasFragment.class, args);
    }

    @Override
    public void openEffectFragment(Bundle args) {
        showPanel(VideoEffectFragment.class, args);
    }

    @Override
    public void openAdjustFragment(Bundle args) {
        // The adjust entry opens the animation panel and the filter entry below opens the frame
        // effect panel.
        showPanel(AnimationFragment.class, args);
    }

    @Override
    public void openFilterFragment(Bundle args) {
        showPanel(FrameEffectFragment.class, args);
    }

    @Override
    public void openStickerFragment(Bundle args) {
        showPanel(StickerFragment.class, args);
    }

    @Override
    public void openTextFragment(Bundle args) {
        showPanel(VideoTextFragment.class, args);
    }

    @Override
    public void openMusicFragment(Bundle args) {
        showPanel(PhotoMusicFragment.class, args);
    }

    @Override
    public void openPipFragment(Bundle args) {
        showPanel(VideoPiplineFragment.class, args);
    }

    @Override
    public void openReverseFragment(Bundle args) {
        // Shown as a dialog fragment rather than a back-stack panel, with the same guard against
        // finishing and a second copy.
        if (isFinishing() || FragmentChecks.hasFragment(this, ReverseFragment.class)) {
            return;
        }
        ReverseFragment fragment = (ReverseFragment) Fragment.instantiate(this, ReverseFragment.class.getName(), args);
        fragment.show(getSupportFragmentManager(), ReverseFragment.class.getName());
    }

    @Override
    public void openSaveClientFragment(Bundle args) {
        // Same dialog-fragment pattern and guard as the reverse dialog.
        if (isFinishing() || FragmentChecks.hasFragment(this, VideoSaveClientFragment2.class)) {
            return;
        }
        VideoSaveClientFragment2 fragment = (VideoSaveClientFragment2) Fragment.instantiate(this,
                VideoSaveClientFragment2.class.getName(), args);
        fragment.show(getSupportFragmentManager(), VideoSaveClientFragment2.class.getName());
    }

    @Override
    public void openMediaPicker(boolean append) {
        // append is passed under the picker's flag key; the full-screen guard keeps a picker that
        // is already open from opening twice.
        showFullScreen(VideoSelectionCenterFragment.class, BundleBuilder.create().putBoolean(StringDecoder.decode("", ""), append).build());
    }

    @Override
    public void openClipReplacer(String path) {
        // The clip path to replace goes to the picker under its own key.
        showFullScreen(VideoSelectionCenterFragment.class, BundleBuilder.create().putString(StringDecoder.decode("", ""), path).build());
    }
}
