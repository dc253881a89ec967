/*
 * Wires the pip tool bar to TimelineEditPresenter. Every button in TOOL_IDS routes its click
 * through onClick to one presenter call, and the presenter answers through the TimelineEditView
 * methods, which enable, select or show buttons, move the timeline and open tool screens. Each
 * show…Fragment method opens PipEditFragment in the pip edit panel with the given arguments and
 * ignores its other parameters, while showVideoSelection opens the video picker full screen.
 * Opening either child sets editingChild and notifies the presenter, and onResume clears the flag
 * and notifies it again once neither child is showing. Button lookups go through find, which gives
 * null once the view is gone, and the helpers skip null views.
 */
package com.jalralin.instashot.fragment.video;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalralin.appwall.fragment.VideoSelectionFragment;
import com.jalralin.graphics.entity.AnimationParams;
import com.jalralin.instashot.common.TimelineManager;
import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.videoengine.PipItem;
import com.jalralin.mvp.presenter.TimelineEditPresenter;

import app.util2.AppToast;
import app.util.FragmentRevealUtils;
import seek.SeekState;
import slideshow.videomaker.music.photoslideshow.R;
import timeline.TimelinePosition;
import ui.TimelineEditView;

/**
 * The picture-in-picture screen: the pip tool bar under the editor's timeline, driven by
 * TimelineEditPresenter. The tool screens of the selected pip clip open in the pip edit panel.
 */
public class VideoPiplineFragment extends BaseTimelineFragment<TimelineEditView, TimelineEditPresenter>
        implements TimelineEditView {
    private static final String TAG = "VideoPiplineFragment";

    /**
     * Every tool button. Each gets this fragment as its click listener, and updateActionButtons
     * enables all of them except apply and add according to the selection.
     */
    private static final int[] TOOL_IDS = {
            R.id.pip_btn_apply, R.id.pip_btn_edit, R.id.pip_btn_split, R.id.pip_btn_keyframe,
            R.id.pip_btn_keyframe_reset, R.id.pip_btn_copy, R.id.pip_btn_duplicate, R.id.pip_btn_delete,
            R.id.pip_btn_audio, R.id.pip_btn_flip, R.id.pip_btn_volume, R.id.pip_btn_speed,
            R.id.pip_btn_filter, R.id.pip_btn_adjust, R.id.pip_btn_crop, R.id.pip_btn_blend,
            R.id.pip_btn_animation, R.id.pip_btn_duration, R.id.pip_btn_frame, R.id.pip_btn_replace,
            R.id.pip_btn_add};

    private View rootLayout;
    private View editPanel;
    private View hintView;
    private View trackContainer;
    /**
     * True from showChild until onResume finds neither child screen showing. The presenter reads
     * it through isEditingChild.
     */
    private boolean editingChild;

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_pipline;
    }

    @Override
    protected TimelineEditPresenter createPresenter(TimelineEditView view) {
        return new TimelineEditPresenter(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootLayout = view.findViewById(R.id.pip_toolbar);
        editPanel = view.findViewById(R.id.pip_edit_panel);
        hintView = view.findViewById(R.id.pip_hint);
        trackContainer = view.findViewById(R.id.pip_track_container);
        for (int id : TOOL_IDS) {
            // Every id here must be in the layout, because the found view is used without a null
            // check.
            view.findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.pip_btn_apply) {
            // Apply goes through the presenter's back handling.
            presenter.onBackPressed();
        } else if (id == R.id.pip_btn_edit) {
            presenter.openSelectedPipEdit();
        } else if (id == R.id.pip_btn_split) {
            presenter.splitClip();
        } else if (id == R.id.pip_btn_keyframe) {
            presenter.toggleKeyframe();
        } else if (id == R.id.pip_btn_keyframe_reset) {
            presenter.exitKeyframeEditing(0);
        } else if (id == R.id.pip_btn_copy) {
            presenter.copyClip();
        } else if (id == R.id.pip_btn_duplicate) {
            presenter.duplicateClip();
        } else if (id == R.id.pip_btn_delete) {
            presenter.deleteSelectedClip();
        } else if (id == R.id.pip_btn_audio) {
            presenter.onSeparateAudioClicked();
        } else if (id == R.id.pip_btn_flip) {
            presenter.toggleFlip();
        } else if (id == R.id.pip_btn_volume) {
            presenter.openVolumeEditor();
        } else if (id == R.id.pip_btn_speed) {
            presenter.openSpeedFragment();
        } else if (id == R.id.pip_btn_filter) {
            presenter.openFilterFragment();
        } else if (id == R.id.pip_btn_adjust) {
            presenter.openAdjustFragment();
        } else if (id == R.id.pip_btn_crop) {
            presenter.openCropFragment();
        } else if (id == R.id.pip_btn_blend) {
            presenter.openBlendFragment();
        } else if (id == R.id.pip_btn_animation) {
            presenter.openAnimationFragment();
        } else if (id == R.id.pip_btn_duration) {
            presenter.openDurationFragment();
        } else if (id == R.id.pip_btn_frame) {
            presenter.openFrameFragment();
        } else if (id == R.id.pip_btn_replace) {
            presenter.openReplaceSelection();
        } else if (id == R.id.pip_btn_add) {
            presenter.openVideoSelection();
        }
    }

    private View find(int id) {
        // Returns null once the fragment has no view, so the update methods can be called before
        // the view exists or after it is gone.
        return getView() != null ? getView().findViewById(id) : null;
    }

    private void setShown(View view, boolean shown) {
        if (view != null) {
            view.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    private void setEnabled(View view, boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
            // Disabled buttons are dimmed to 40% opacity.
            view.setAlpha(enabled ? 1.0f : 0.4f);
        }
    }

    /**
     * Adds a child screen of the pip clip over this one; while it shows, isEditingChild answers
     * true.
     */
    private void showChild(Class<? extends Fragment> cls, Bundle args, int containerId) {
        // Does nothing without a host activity or when isFragmentShowing reports the class, so
        // repeated taps do not stack copies.
        if (hostActivity == null || isFragmentShowing(cls)) {
            return;
        }
        // The flag is set and the presenter notified before the commit, and onResume reverses both
        // once the child is gone.
        editingChild = true;
        presenter.onEnterChildFragment();
        Fragment fragment = Fragment.instantiate(hostActivity, cls.getName(), args);
        // Tagged and back-stacked under the class name so back pops it. commitAllowingStateLoss
        // lets the commit go through even after the activity has saved its state.
        hostActivity.getSupportFragmentManager().beginTransaction()
                .add(containerId, fragment, cls.getName())
                .addToBackStack(cls.getName())
                .commitAllowingStateLoss();
    }

    private void showPipTool(Bundle args) {
        // Every pip tool screen is PipEditFragment in the same container; only the args differ
        // between tools.
        showChild(PipEditFragment.class, args, R.id.r9);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time this fragment resumes. If a child was opened and neither child class is
        // still showing, the flag is cleared and the presenter is told.
        if (editingChild && !isFragmentShowing(PipEditFragment.class)
                && !isFragmentShowing(VideoSelectionFragment.class)) {
            editingChild = false;
            presenter.onExitChildFragment();
        }
    }

    @Override
    public boolean isViewReady() {
        return isAdded() && getView() != null;
    }

    @Override
    public void updatePlayButton(int state) {
        // The play button belongs to the host activity's layout, not this fragment's.
        View play = hostActivity != null ? hostActivity.findViewById(R.id.play_button) : null;
        // icon starts as the state number itself, and only states 3, 2 and 4 swap in drawables.
        // Any other small state, such as 1, has a top byte of 0 and fails the 0x7f test below, so
        // setImageResource is never called with a bare state number.
        int icon = state;
        if (state == 3) {
            icon = R.drawable.zv;
        } else if (state == 2 || state == 4) {
            icon = R.drawable.a1a;
        }
        // Player states other than playing and paused leave the icon as it is.
        if (play instanceof ImageView && (icon >>> 24) == 0x7f) {
            ((ImageView) play).setImageResource(icon);
        }
    }

    @Override
    public void showEditGuide() {
        setShown(hintView, true);
    }

    @Override
    public void showFrameFragment(Bundle args, Bitmap frame) {
        showPipTool(args);
    }

    @Override
    public void showVolumeFragment(Bundle args) {
        showPipTool(args);
    }

    @Override
    public void scrollToPosition(int clipIndex, long seekPositionUs, Animator.AnimatorListener listener) {
        // Each timeline call is skipped while the seek bar is absent.
        if (timelineSeekBar != null) {
            timelineSeekBar.smoothScrollToTime(clipIndex, seekPositionUs, listener);
        }
    }

    @Override
    public void scrollToTime(long totalPositionUs) {
        // Converts a total time in microseconds into a clip index plus an offset inside that clip.
        // If the clip at 12,000,000 µs starts at 10,000,000 µs, the bar seeks to that clip at
        // 2,000,000 µs. No seek happens when the index is negative.
        TimelineManager clips = TimelineManager.getInstance(appContext);
        VideoClipItem clip = clips.getClipAt(totalPositionUs);
        int index = clips.indexOf(clip);
        if (timelineSeekBar != null && index >= 0) {
            timelineSeekBar.seekToTime(index, totalPositionUs - clips.getStartOffset(index));
        }
    }

    @Override
    public void refreshTimeline() {
        if (timelineSeekBar != null) {
            // Syncs the seek bar's state, then redraws the track view on the next animation frame.
            timelineSeekBar.syncTimelineState();
        }
        if (itemView != null) {
            itemView.postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean isEditingChild() {
        return editingChild;
    }

    @Override
    public void refreshSelection() {
        if (itemView != null) {
            itemView.postInvalidateOnAnimation();
        }
    }

    @Override
    public void showClipTooShortTip() {
        AppToast.showTextRes(appContext, R.string.pip_clip_too_short);
    }

    @Override
    public void seekTimeline(int clipIndex, long seekPositionUs) {
        if (timelineSeekBar != null) {
            timelineSeekBar.seekToTime(clipIndex, seekPositionUs);
        }
    }

    @Override
    public void updateAudioButton(boolean separated) {
        View button = find(R.id.pip_btn_audio);
        if (button != null) {
            button.setSelected(separated);
        }
    }

    @Override
    public void updateFlipButton(boolean enabled, int flipMode) {
        View button = find(R.id.pip_btn_flip);
        setEnabled(button, enabled);
        if (button != null) {
            button.setSelected(flipMode == 2);
        }
    }

    @Override
    public void updateKeyframeButton(boolean enabled, boolean canAdd) {
        View button = find(R.id.pip_btn_keyframe);
        setEnabled(button, enabled);
        if (button != null) {
            // The keyframe button shows as selected when canAdd is false.
            button.setSelected(!canAdd);
        }
    }

    @Override
    public void setSplitEnabled(boolean enabled) {
        setEnabled(find(R.id.pip_btn_split), enabled);
    }

    @Override
    public void setEditPanelVisible(boolean visible) {
        setShown(editPanel, visible);
    }

    @Override
    public void onAllItemsRemoved() {
        setShown(hintView, true);
        // With nothing left, every selection-driven button is disabled, including split, copy and
        // duplicate.
        updateActionButtons(false, false, false, false);
    }

    @Override
    public SeekState getSeekState() {
        // Returns null when the seek bar or its current position is missing; otherwise the
        // position is copied into a new SeekState.
        if (timelineSeekBar == null) {
            return null;
        }
        TimelinePosition position = timelineSeekBar.getCurrentUsInfo();
        if (position == null) {
            return null;
        }
        SeekState state = new SeekState();
        state.index = position.clipIndex;
        state.offset = position.offsetUs;
        state.timestamp = position.timestampUs;
        return state;
    }

    @Override
    public void setTrackHeight(int height) {
        if (trackContainer != null) {
            ViewGroup.LayoutParams params = trackContainer.getLayoutParams();
            params.height = height;
            trackContainer.setLayoutParams(params);
        }
    }

    @Override
    public void setContainerHeight(int height) {
        if (rootLayout != null) {
            // Sets only a minimum height, so the content can still make the bar taller.
            rootLayout.setMinimumHeight(height);
        }
    }

    @Override
    public void showDurationFragment(Bundle args, boolean isImage, PipItem item) {
        showPipTool(args);
    }

    @Override
    public void showAnimationFragment(Bundle args) {
        showPipTool(args);
    }

    @Override
    public void showTip(String message) {
        AppToast.showText(appContext, message);
    }

    @Override
    public void onTrimApplied() {
        refreshTimeline();
    }

    @Override
    public void showBlendFragment(Bundle args, PipItem item) {
        showPipTool(args);
    }

    @Override
    public void updateAnimationState(AnimationParams animation) {
        View button = find(R.id.pip_btn_animation);
        if (button != null) {
            button.setSelected(animation != null && animation.hasAnyAnimation());
        }
    }

    @Override
    public void setKeyframeResetVisible(boolean visible) {
        setShown(find(R.id.pip_btn_keyframe_reset), visible);
    }

    @Override
    public void hideKeyframeReset() {
        setShown(find(R.id.pip_btn_keyframe_reset), false);
    }

    @Override
    public void showPipEditFragment(Bundle args, PipItem item) {
        showPipTool(args);
    }

    @Override
    public void showSpeedFragment(Bundle args, PipItem item) {
        showPipTool(args);
    }

    @Override
    public void showVideoSelection(Bundle args, Bundle extras) {
        if (extras != null) {
            // Extras are merged into args, and shared keys take the extras' values. args must be
            // non-null whenever extras are given.
            args.putAll(extras);
        }
        // Opens in the full-screen container instead of the pip panel, and still sets editingChild
        // like any other child.
        showChild(VideoSelectionFragment.class, args, R.id.full_screen_fragment_container);
    }

    @Override
    public void showFilterFragment(Bundle args) {
        showPipTool(args);
    }

    @Override
    public void updateActionButtons(boolean selected, boolean canSplit, boolean canCopy, boolean canDuplicate) {
        // First enables or disables every tool except apply and add based on selection alone, then
        // narrows split, copy and duplicate by their own flags. With a selection but canSplit
        // false, split stays dimmed.
        for (int id : TOOL_IDS) {
            if (id != R.id.pip_btn_apply && id != R.id.pip_btn_add) {
                setEnabled(find(id), selected);
            }
        }
        setEnabled(find(R.id.pip_btn_split), selected && canSplit);
        setEnabled(find(R.id.pip_btn_copy), selected && canCopy);
        setEnabled(find(R.id.pip_btn_duplicate), selected && canDuplicate);
    }

    @Override
    public void showAdjustFragment(Bundle args, PipItem item) {
        showPipTool(args);
    }

    @Override
    public void showCropFragment(Bundle args, PipItem item) {
        showPipTool(args);
    }

    @Override
    public void restoreToolbar() {
        // Shows the edit panel and hides the hint, undoing what showEditGuide and
        // onAllItemsRemoved show.
        setShown(editPanel, true);
        setShown(hintView, false);
    }

    @Override
    public void setBottomBarVisible(boolean visible) {
        // The bottom bar belongs to the host activity, so nothing changes while there is no host.
        View bottom = hostActivity != null ? hostActivity.findViewById(R.id.bottom_layout) : null;
        setShown(bottom, visible);
    }

    @Override
    public void removeFragment(Class<?> fragmentClass) {
        if (hostActivity != null) {
            FragmentRevealUtils.removeFragment(hostActivity, fragmentClass);
        }
    }
}
