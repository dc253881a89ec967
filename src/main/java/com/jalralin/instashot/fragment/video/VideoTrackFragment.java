/*
 * Shows a clip track's tool bar over the timeline that BaseTimelineFragment provides and passes
 * each button press to VideoTrackPresenter, which drives the buttons back through the ToolsView
 * methods here. Presenter state travels through the fragment's arguments: restoreState merges a
 * bundle into them and saveState copies them out. Pop-up panels are added over the host activity's
 * content view as back-stack fragments and popped by class, and the two @Subscribe handlers
 * forward their events to the presenter. Which tools are enabled follows selectedIndex, where -1
 * means no clip is selected.
 */
package com.jalralin.instashot.fragment.video;

import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.jalralin.mvp.presenter.VideoTrackPresenter;

import org.greenrobot.eventbus.Subscribe;

import app.model.CountValue;
import app.model.TrackSelection;
import app.mvp.view.ToolsView;
import app.ui4.FragmentUtils;
import seek.SeekState;
import slideshow.videomaker.music.photoslideshow.R;
import timeline.TimelinePosition;

/**
 * The audio track panel: the tool bar of the selected audio clip (add, delete, copy, split, edit)
 * driven by VideoTrackPresenter, over the host's timeline.
 */
public class VideoTrackFragment extends BaseTimelineFragment<ToolsView, VideoTrackPresenter>
        implements ToolsView {
    private static final String TAG = "VideoTrackFragment";

    private View addButton;
    private View deleteButton;
    private View copyButton;
    private View splitButton;
    private View editButton;
    private View volumeButton;
    /**
     * Index of the selected clip; refreshToolbar enables delete, copy, split and edit only when it
     * is 0 or more, so -1 disables all four.
     */
    private int selectedIndex = -1;

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_track;
    }

    @Override
    protected VideoTrackPresenter createPresenter(ToolsView view) {
        return new VideoTrackPresenter(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        addButton = view.findViewById(R.id.video_track_add);
        deleteButton = view.findViewById(R.id.video_track_delete);
        copyButton = view.findViewById(R.id.video_track_copy);
        splitButton = view.findViewById(R.id.video_track_split);
        editButton = view.findViewById(R.id.video_track_edit);
        volumeButton = view.findViewById(R.id.video_track_volume);
        // The buttons are found before super.onViewCreated, so any ToolsView call made during the
        // superclass's setup does not meet null fields; the listeners are attached afterwards.
        super.onViewCreated(view, savedInstanceState);
        copyButton.setOnClickListener(v -> presenter.duplicateClip());
        splitButton.setOnClickListener(v -> presenter.splitSelectedClip());
        deleteButton.setOnClickListener(v -> presenter.toggleClipPlayback());
        editButton.setOnClickListener(v -> {
            // The anchor is the edit button's centre on screen: getLocationOnScreen gives its
            // top-left corner, and half the width and height are added, e.g. a 100x60 button at
            // (300, 1800) yields (350, 1830).
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            presenter.openAudioEdit(new Point(location[0] + v.getWidth() / 2, location[1] + v.getHeight() / 2));
        });
        volumeButton.setOnClickListener(v -> presenter.openVoiceChange());
        view.findViewById(R.id.video_track_apply).setOnClickListener(v -> presenter.canSwitch());
    }

    @Override
    public boolean isViewReady() {
        // isAdded alone is still true while the view is not yet created or already destroyed, so
        // the view is checked as well.
        return isAdded() && getView() != null;
    }

    @Override
    public void showOptions(Bundle args) {
        // The bundle is merged into the arguments before the edit button is shown.
        restoreState(args);
        showEditButton();
    }

    @Override
    public SeekState getSeekState() {
        // Without the timeline bar or a current position there is nothing to report and null is
        // returned, which callers must handle.
        TimelinePosition position = timelineSeekBar != null ? timelineSeekBar.getCurrentUsInfo() : null;
        if (position == null) {
            return null;
        }
        // A fresh SeekState gets the bar's clip index, offset and timestamp.
        SeekState state = new SeekState();
        state.index = position.clipIndex;
        state.offset = position.offsetUs;
        state.timestamp = position.timestampUs;
        return state;
    }

    @Override
    public void setVolumeEnabled(boolean enabled) {
        volumeButton.setEnabled(enabled);
    }

    @Override
    public void restoreState(Bundle state) {
        // Keys in state replace same-named keys already in the arguments, since putAll overwrites;
        // with no arguments a new bundle is started.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        if (state != null) {
            args.putAll(state);
        }
        // setArguments throws once the fragment's state is saved, so after that point the merged
        // values survive only in an arguments bundle that already existed and was changed in
        // place.
        if (!isStateSaved()) {
            setArguments(args);
        }
    }

    @Override
    public void saveState(Bundle state) {
        // Does nothing when either bundle is null.
        if (state != null && getArguments() != null) {
            state.putAll(getArguments());
        }
    }

    @Override
    public void updateButtons(boolean add, boolean delete, boolean copy, boolean split) {
        setAddEnabled(add);
        setDeleteEnabled(delete);
        // Copy is made visible on every call through here.
        setCopyEnabled(copy, true);
        setSplitEnabled(split);
    }

    @Override
    public void setAddEnabled(boolean enabled) {
        addButton.setEnabled(enabled);
    }

    @Override
    public void setCopyEnabled(boolean enabled, boolean visible) {
        copyButton.setEnabled(enabled);
        // GONE rather than INVISIBLE, so the layout closes the gap the button leaves.
        copyButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        // The stored index is applied at once, overriding any enabled states set earlier for
        // delete, copy, split and edit.
        refreshToolbar();
    }

    @Override
    public void setSplitEnabled(boolean enabled) {
        splitButton.setEnabled(enabled);
    }

    @Override
    public void setDeleteEnabled(boolean enabled) {
        deleteButton.setEnabled(enabled);
    }

    @Override
    public void hideEditButton() {
        editButton.setVisibility(View.GONE);
    }

    @Override
    public void showEditButton() {
        editButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void resetToolbar() {
        selectedIndex = -1;
        refreshToolbar();
    }

    @Override
    public void refreshToolbar() {
        // Add and volume are not touched here; only the four selection-bound buttons follow the
        // index.
        boolean selected = selectedIndex >= 0;
        deleteButton.setEnabled(selected);
        copyButton.setEnabled(selected);
        splitButton.setEnabled(selected);
        editButton.setEnabled(selected);
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void updateAddState(boolean canAdd, boolean hasSelection) {
        setAddEnabled(canAdd);
        // Delete follows the selection; copy and split keep their current state.
        setDeleteEnabled(hasSelection);
    }

    @Override
    public void showSelectionHint() {
        showMessage(getString(R.string.track_select_hint));
    }

    @Override
    public void setEditEnabled(boolean enabled) {
        editButton.setEnabled(enabled);
    }

    /** The audio edit and voice change panels open over the track as its pop-ups. */
    @Override
    public void dismissPopup() {
        // Both pop-ups are popped whether or not either is showing.
        removeFragment(AudioEditFragment.class);
        removeFragment(AudioVoiceChangeFragment.class);
    }

    @Override
    public void showAudioEditFragment(Bundle args) {
        showPanel(AudioEditFragment.class, args);
    }

    @Override
    public void showVoiceChangeFragment(Bundle args) {
        showPanel(AudioVoiceChangeFragment.class, args);
    }

    private void showPanel(Class<?> cls, Bundle args) {
        // Nothing is added when the host is gone or a fragment of this class is already showing,
        // so repeated taps do not stack copies.
        if (hostActivity == null || isFragmentShowing(cls)) {
            return;
        }
        // The class name is both the fragment tag and the back-stack name; commitAllowingStateLoss
        // lets the add go through even after the host's state is saved, at the cost of the
        // transaction not being restored with the activity.
        hostActivity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, Fragment.instantiate(hostActivity, cls.getName(), args), cls.getName())
                .addToBackStack(cls.getName()).commitAllowingStateLoss();
    }

    /** The audio edit panel's apply: its edited clip goes back into the track. */
    @Subscribe
    public void onEvent(TrackSelection event) {
        // The event's track index and clip are handed over as they are.
        presenter.applyAudioEdit(event.trackIndex, event.clip);
    }

    /** The audio edit panel's delete. */
    @Subscribe
    public void onEvent(CountValue event) {
        // The event's value is passed as the clip to delete.
        presenter.deleteAudioClip(event.value);
    }

    @Override
    public void removeFragment(Class<?> cls) {
        FragmentUtils.popFragmentByClass(hostActivity, cls);
    }

    @Override
    public void invalidateTrack() {
        if (timelineSeekBar != null) {
            // postInvalidate rather than invalidate, so this may be called from a thread other
            // than the main one.
            timelineSeekBar.postInvalidate();
        }
    }
}
