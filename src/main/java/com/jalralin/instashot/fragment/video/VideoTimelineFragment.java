/*
 * Runs the toolbar below the editor's timeline for sticker and text items: add, copy, split,
 * keyframe, edit and apply buttons plus an opacity slider. Button taps and slider drags go to
 * VideoTimelinePresenter4. The presenter calls back to show, hide, enable or dim each control,
 * move the timeline bar and open the text or sticker editor. Editors are added over this screen in
 * the R.id.r9 container, tagged and stacked under their class names, which is what popToFragment
 * looks up to return to one. Playback controls are reached through the host activity's play
 * button.
 */
package com.jalralin.instashot.fragment.video;

import android.animation.Animator;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.jalralin.mvp.presenter.VideoTimelinePresenter4;

import app.mvp.view.ToolbarView;
import app.util.BundleBuilder;
import seek.SeekState;
import slideshow.videomaker.music.photoslideshow.R;
import timeline.TimelinePosition;

/**
 * The sticker and text timeline screen: the item toolbar under the editor's timeline, driven by
 * VideoTimelinePresenter4. The item editors it opens are added over it in the editor's panel.
 */
public class VideoTimelineFragment extends BaseTimelineFragment<ToolbarView, VideoTimelinePresenter4>
        implements ToolbarView {
    private static final String TAG = "VideoTimelineFragment";

    private View toolbar;
    private View hintView;
    private View addButton;
    private View copyButton;
    private View splitButton;
    private View keyframeButton;
    private View editButton;
    private View applyButton;
    private SeekBar opacitySeekBar;
    /**
     * Indices and track counts handed in by the presenter; -1 marks no selection.
     */
    private int selectedIndex = -1;
    private int itemIndex = -1;
    private int trackCount;
    private int maxTrack;

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_timeline;
    }

    @Override
    protected VideoTimelinePresenter4 createPresenter(ToolbarView view) {
        return new VideoTimelinePresenter4(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = view.findViewById(R.id.timeline_toolbar);
        hintView = view.findViewById(R.id.timeline_hint);
        addButton = view.findViewById(R.id.timeline_btn_add);
        copyButton = view.findViewById(R.id.timeline_btn_copy);
        splitButton = view.findViewById(R.id.timeline_btn_split);
        keyframeButton = view.findViewById(R.id.timeline_btn_keyframe);
        editButton = view.findViewById(R.id.timeline_btn_edit);
        applyButton = view.findViewById(R.id.timeline_btn_apply);
        opacitySeekBar = view.findViewById(R.id.timeline_opacity_seekbar);
        // This fragment is the click listener for all six buttons, and onClick tells them apart by
        // view id.
        addButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        splitButton.setOnClickListener(this);
        keyframeButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Only drags are forwarded, so setOpacity moving the bar from code does not
                    // send the value back.
                    presenter.setItemOpacity(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The start value reaches the presenter before any change and the final value when
                // the finger lifts, so one drag is reported as a begin and apply pair around the
                // intermediate updates.
                presenter.beginOpacityAdjust(seekBar.getProgress());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                presenter.applyOpacityChange(seekBar.getProgress());
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.timeline_btn_add) {
            presenter.addStickerItem();
        } else if (id == R.id.timeline_btn_copy) {
            presenter.copySelectedItem();
        } else if (id == R.id.timeline_btn_split) {
            presenter.splitCurrentItem();
        } else if (id == R.id.timeline_btn_keyframe) {
            presenter.toggleKeyframe();
        } else if (id == R.id.timeline_btn_edit) {
            presenter.editSelectedItem();
        } else if (id == R.id.timeline_btn_apply) {
            presenter.onApplyPressed();
        }
    }

    /**
     * Shown means VISIBLE and hidden means GONE, so a hidden button frees its space; null views
     * are ignored.
     */
    private void setShown(View view, boolean shown) {
        if (view != null) {
            view.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    private void setEnabled(View view, boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
            // Disabled controls stay in place at 40% opacity.
            view.setAlpha(enabled ? 1.0f : 0.4f);
        }
    }

    private void showEditor(Class<? extends Fragment> cls, Bundle args) {
        // Nothing is added without a host activity or when an editor of that class is already
        // showing, so repeated taps do not stack copies.
        if (hostActivity == null || isFragmentShowing(cls)) {
            return;
        }
        // The class name serves as both the tag and the back-stack name, so popToFragment can find
        // this editor and return to it.
        Fragment fragment = Fragment.instantiate(hostActivity, cls.getName(), args);
        hostActivity.getSupportFragmentManager().beginTransaction()
                .add(R.id.r9, fragment, cls.getName())
                .addToBackStack(cls.getName())
                .commitAllowingStateLoss();
    }

    @Override
    public boolean isViewReady() {
        return isAdded() && getView() != null;
    }

    @Override
    public void hideEditButton() {
        setShown(editButton, false);
    }

    @Override
    public void enableEdit() {
        setShown(editButton, true);
        setEnabled(editButton, true);
    }

    @Override
    public void refreshTimeline() {
        if (timelineSeekBar != null) {
            timelineSeekBar.syncTimelineState();
        }
        if (itemView != null) {
            itemView.postInvalidateOnAnimation();
        }
    }

    @Override
    public void restoreState(Bundle state) {
        if (state != null) {
            presenter.onRestoreInstanceState(state);
        }
    }

    @Override
    public void setAddEnabled(boolean enabled) {
        setEnabled(addButton, enabled);
    }

    @Override
    public void showAddButton() {
        setShown(addButton, true);
    }

    @Override
    public void hideAddButton() {
        setShown(addButton, false);
    }

    @Override
    public void setOpacity(float opacity) {
        if (opacitySeekBar != null) {
            // The opacity is a fraction of the bar's maximum: 0.5 with a maximum of 100 sets
            // progress 50, rounded to the nearest step.
            opacitySeekBar.setProgress(Math.round(opacity * opacitySeekBar.getMax()));
        }
    }

    @Override
    public void setTrackCount(int count) {
        trackCount = count;
    }

    @Override
    public SeekState getSeekState() {
        // A missing timeline bar or a missing current position yields null rather than a partial
        // state.
        if (timelineSeekBar == null) {
            return null;
        }
        TimelinePosition position = timelineSeekBar.getCurrentUsInfo();
        if (position == null) {
            return null;
        }
        SeekState state = new SeekState();
        // Copies the clip index, the offset inside that clip and the timestamp from the bar's
        // current position.
        state.index = position.clipIndex;
        state.offset = position.offsetUs;
        state.timestamp = position.timestampUs;
        return state;
    }

    @Override
    public void resetToolbar() {
        // Returns to the no-selection layout: add shown and usable, copy and edit hidden, split
        // and keyframe dimmed, hint hidden.
        setShown(addButton, true);
        setEnabled(addButton, true);
        setShown(copyButton, false);
        setShown(editButton, false);
        setSplitEnabled(false);
        setKeyframeEnabled(false);
        setShown(hintView, false);
    }

    @Override
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    @Override
    public void setSaveEnabled(boolean enabled) {
        setEnabled(applyButton, enabled);
    }

    @Override
    public void seekTo(long position, int index) {
        if (timelineSeekBar != null) {
            // The timeline bar takes the clip index first and the time second, the reverse of this
            // method's parameters.
            timelineSeekBar.seekToTime(index, position);
        }
    }

    @Override
    public void showCopyButton() {
        setShown(copyButton, true);
    }

    @Override
    public void setItemIndex(int index) {
        itemIndex = index;
    }

    @Override
    public void showTimelineHint() {
        setShown(hintView, true);
    }

    @Override
    public void updateTime(long time, int index) {
        // The index is not used; the playhead moves by time alone.
        setAnimationTime(time);
    }

    @Override
    public void setMaxTrack(int maxTrack) {
        this.maxTrack = maxTrack;
    }

    @Override
    public void setPlayState(boolean enabled, boolean visible) {
        // The play button belongs to the host activity; when detached, both helpers skip the null
        // view.
        View play = hostActivity != null ? hostActivity.findViewById(R.id.play_button) : null;
        setEnabled(play, enabled);
        setShown(play, visible);
    }

    @Override
    public void setSplitEnabled(boolean enabled, boolean visible) {
        setEnabled(splitButton, enabled);
        // Unlike the one-argument form, this also hides or shows the split button.
        setShown(splitButton, visible);
    }

    @Override
    public void setSplitEnabled(boolean enabled) {
        setEnabled(splitButton, enabled);
    }

    @Override
    public void popToFragment(Class<?> fragmentClass) {
        if (hostActivity == null) {
            return;
        }
        FragmentManager manager = hostActivity.getSupportFragmentManager();
        // Flag 0 pops every entry above the named one and keeps that entry, so the named screen
        // ends up on top; nothing happens if no fragment has that tag.
        if (manager.findFragmentByTag(fragmentClass.getName()) != null) {
            manager.popBackStackImmediate(fragmentClass.getName(), 0);
        }
    }

    @Override
    public void showEmptyState() {
        // Unlike resetToolbar, this shows the hint and leaves the add button as it was.
        setShown(hintView, true);
        setShown(copyButton, false);
        setShown(editButton, false);
        setSplitEnabled(false);
        setKeyframeEnabled(false);
    }

    @Override
    public void setPlayheadPosition(long positionUs) {
        setAnimationTime(positionUs);
    }

    @Override
    public void showTextEditor(Bundle args) {
        showEditor(VideoTextFragment.class, args);
    }

    @Override
    public void showStickerEditor(long positionUs, int itemIndex) {
        // The sticker editor reads the item under this key and the position from the player.
        showEditor(StickerEditFragment.class, BundleBuilder.create()
                .putInt("Key.Selected.Item.Index", itemIndex).getBundle());
    }

    @Override
    public void showVideoEditor(long positionUs, int itemIndex) {
        // Video items use the same editor as stickers.
        showStickerEditor(positionUs, itemIndex);
    }

    @Override
    public void setTimelineHeight(int height) {
        if (timelineSeekBar != null && timelineSeekBar.getLayoutParams() != null) {
            // Changing the layout params in place takes effect only once requestLayout runs the
            // next layout pass.
            timelineSeekBar.getLayoutParams().height = height;
            timelineSeekBar.requestLayout();
        }
    }

    @Override
    public void setBottomMargin(int margin) {
        if (toolbar != null) {
            // The margin is applied as the toolbar's bottom padding, keeping the other three
            // sides.
            toolbar.setPadding(toolbar.getPaddingLeft(), toolbar.getPaddingTop(),
                    toolbar.getPaddingRight(), margin);
        }
    }

    @Override
    public void updateToolbarState(boolean hasItem, boolean insideItem) {
        // hasItem decides whether copy and edit appear and whether the slider works; insideItem
        // only decides whether edit is usable, so hasItem true with insideItem false shows a
        // dimmed edit button.
        setShown(copyButton, hasItem);
        setShown(editButton, hasItem);
        setEnabled(editButton, insideItem);
        setEnabled(opacitySeekBar, hasItem);
    }

    @Override
    public void setHintVisibility(int visibility) {
        if (hintView != null) {
            hintView.setVisibility(visibility);
        }
    }

    @Override
    public boolean isUiBusy() {
        // Busy means the timeline bar is not idle; without a bar the screen reports not busy.
        return timelineSeekBar != null && !timelineSeekBar.isIdle();
    }

    @Override
    public void animateToClip(int clipIndex, long startTimeUs, Animator.AnimatorListener listener) {
        if (timelineSeekBar != null) {
            // Without a bar nothing scrolls and the listener is never called.
            timelineSeekBar.smoothScrollToTime(clipIndex, startTimeUs, listener);
        }
    }

    @Override
    public void setPlayIcon(int drawableRes) {
        View play = hostActivity != null ? hostActivity.findViewById(R.id.play_button) : null;
        // The icon is set only when the play button is an ImageView.
        if (play instanceof ImageView) {
            ((ImageView) play).setImageResource(drawableRes);
        }
    }

    @Override
    public void clearState() {
        // Forgets the selection and any scroll the timeline bar still has pending.
        selectedIndex = -1;
        itemIndex = -1;
        if (timelineSeekBar != null) {
            timelineSeekBar.clearPendingScroll();
        }
    }

    @Override
    public void showTimelineMenu() {
        resetToolbar();
        // The toolbar itself is made visible after its buttons are reset to the default layout.
        setShown(toolbar, true);
    }

    @Override
    public void setKeyframeEnabled(boolean enabled) {
        setEnabled(keyframeButton, enabled);
    }

    @Override
    public void showDefaultToolbar() {
        resetToolbar();
    }

    @Override
    public void updateButtonStates(boolean splitEnabled, boolean keyframeEnabled) {
        setSplitEnabled(splitEnabled);
        setKeyframeEnabled(keyframeEnabled);
    }

    @Override
    public void updatePlayState() {
        // Play state changes are handled by the presenter; the view only reports them.
        presenter.onPlayStateChanged();
    }

    @Override
    public void clearItemInfo() {
        // Clears the item controls without touching add, split or keyframe, unlike resetToolbar.
        setShown(copyButton, false);
        setShown(editButton, false);
        setEnabled(opacitySeekBar, false);
    }
}
