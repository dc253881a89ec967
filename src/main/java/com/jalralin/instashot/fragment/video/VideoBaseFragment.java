/*
 * Base for video editing fragments. In da it looks up the host activity's shared item view,
 * timeline seek bar and time labels. It then serves the presenter's view calls: it forwards seeks
 * to the timeline, writes formatted microsecond times into the labels, and shows dialogs. Unless
 * the toolbar is hidden, the arguments Key.Allow.Touch.Video and Key.Show.Timeline shape the
 * shared toolbar in da, and onDestroyView puts it back.
 */
package com.jalralin.instashot.fragment.video;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.util.BundleBuilder;
import app.util.StringUtils2;
import app.util.TimeUtils;

import app.settings.AppPreferences;

import app.model.FileUtils2;
import app.model.FlagValue;

import app.ui3.MessageDialog;

import app.util3.DialogHelper;
import app.util3.ViewUtils2;

import app.mvp.view2.MvpView;

import ui.theme.DialogThemes;

import com.jalralin.graphicproc.graphicsitems.ItemView;
import com.jalralin.mvp.presenter.BaseVideoPresenter;
import com.jalralin.track.seekbar.TimelineSeekBar;

import slideshow.videomaker.music.photoslideshow.R;

public abstract class VideoBaseFragment<V extends MvpView, P extends BaseVideoPresenter<V>> extends BaseVideoFragment<V, P> implements MvpView<P>, View.OnClickListener {
    /**
     * These views belong to the host activity, not this fragment's layout. They are assigned in da
     * and stay null if the activity lacks the ids.
     */
    protected ItemView itemView;
    protected TimelineSeekBar timelineSeekBar;

    protected TextView totalDurationText;
    protected TextView currentPositionText;

    @Override
    public void setGotoBeginVisible(boolean visible) {
        viewHelper.setVisible(R.id.btn_gotobegin, visible);
    }

    @Override
    public void showMessageDialog(int type, int code, String message) {
        // The title is null and the negative text empty, so the dialog shows only the message and
        // an upper-cased OK button.
        new MessageDialog(hostActivity).setTitle(null).setMessage(message).setNegativeText("").setPositiveText(StringUtils2.toUpperSafe(requireContext().getString(R.string.ok))).getDialog().show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the toolbar defaults: touch off, no go-to-begin handler, and the multi-clip
        // layout and its vertical line shown. This undoes what da set from the arguments.
        if (!isToolbarHidden()) {
            this.viewHelper.setTouchAllowed(false).setOnClickListener(R.id.btn_gotobegin, null).setVisible(R.id.multiclip_layout, true).setVisible(R.id.clips_vertical_line_view, true);
        }
        this.eventManager.post(new FileUtils2());
    }

    @Override
    public void hideVideoControlLayout(boolean startTracking) {
        // canSwitchClip is called only when the presenter supports restore, and always before the
        // control layout is hidden.
        if (this.presenter.supportsRestore()) {
            this.presenter.canSwitchClip();
        }
        this.viewHelper.setVisible(R.id.video_ctrl_layout, false);
    }

    /**
     * Bound to btn_gotobegin in da and unbound in onDestroyView.
     */
    private void onGotoBeginClicked(View view) {
        this.presenter.resetPlayer();
    }

    @Override
    public int getSelectClipIndex() {
        // Both clip indices come straight from the timeline, so they need da to have assigned
        // timelineSeekBar.
        return this.timelineSeekBar.getSelectClipIndex();
    }

    @Override
    public int getCurrentClipIndex() {
        return this.timelineSeekBar.getCurrentClipIndex();
    }

    @Override
    public void da(View view, Bundle savedInstanceState) {
        super.da(view, savedInstanceState);
        // Player listeners are added only when isFullScreenAllowed returns true, which it does
        // unless a subclass overrides it.
        if (this.isFullScreenAllowed()) {
            this.presenter.addPlayerListeners();
        }
        this.itemView = this.activity.findViewById(R.id.item_view);
        this.timelineSeekBar = this.activity.findViewById(R.id.timeline_seekBar);
        this.totalDurationText = this.activity.findViewById(R.id.total_clips_duration);
        this.currentPositionText = this.activity.findViewById(R.id.current_position);
        if (!this.isToolbarHidden()) {
            // Touch follows Key.Allow.Touch.Video, and both the multi-clip layout and its divider
            // follow Key.Show.Timeline. Each is false when the fragment has no arguments or the
            // key is absent.
            this.viewHelper.setTouchAllowed(this.isTouchAllowedByArgs()).setOnClickListener(R.id.btn_gotobegin, this::onGotoBeginClicked).setVisible(R.id.multiclip_layout, this.isTimelineShown()).setVisible(R.id.clips_vertical_line_view, this.isTimelineShown());
        }
    }

    @Override
    public void updateTotalDuration(long totalDurationUs) {
        // The input is in microseconds; updateCurrentPosition formats its value the same way.
        String arg0 = TimeUtils.formatMicrosAsTime(totalDurationUs);
        ViewUtils2.setTextSafe(totalDurationText, arg0);
    }

    @Override
    public void updateCurrentPosition(long currentUsPosition) {
        String arg0 = TimeUtils.formatMicrosAsTime(currentUsPosition);
        ViewUtils2.setTextSafe(currentPositionText, arg0);
    }

    @Override
    public void postFlagValue(boolean update) {
        this.eventManager.postSticky(new FlagValue(update));
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void refreshItemView() {
        if (this.itemView != null) {
            this.itemView.refresh();
        }
    }

    @Override
    public void seekToTime(int clipIndex, long offset) {
        // Three seek calls map to three timeline calls: an immediate seek here, seekToTimeSmooth
        // for scrollToClipTime, and smoothScrollToTime with an animator listener for
        // animateScrollToTime.
        this.timelineSeekBar.seekToTime(clipIndex, offset);
    }

    @Override
    public void scrollToClipTime(int clipIndex, long offset) {
        this.timelineSeekBar.seekToTimeSmooth(clipIndex, offset);
    }

    @Override
    public void animateScrollToTime(int clipIndex, long offset, Animator.AnimatorListener listener) {
        this.timelineSeekBar.smoothScrollToTime(clipIndex, offset, listener);
    }

    protected boolean isFullScreenAllowed() {
        return true;
    }

    public Resources getLocalizedResources() {
        Context localized = requireContext();
        if (localized == null) {
            localized = this.context;
        }
        return localized.getResources();
    }

    protected boolean isTimelineShown() {
        return getArguments() != null && getArguments().getBoolean("Key.Show.Timeline", false);
    }

    public void openApplyAllFragment(int type, int bottom) {
        // Clears the New_Feature_73 preference flag. It then adds VideoApplyAllFragment to the
        // full-screen container, with the apply type and bottom margin as arguments, and tags it
        // and adds it to the back stack under its class name.
        try {
            AppPreferences.clearFlag(this.context, "New_Feature_73");
            Bundle args = BundleBuilder.create().putInt("Key.Apply.All.Type", type).putInt("Key.Margin.Bottom", bottom).build();
            Fragment fragment = Fragment.instantiate(this.context, VideoApplyAllFragment.class.getName(), args);
            // commitAllowingStateLoss lets the transaction go through even after state has been
            // saved. Any exception in this block is printed rather than thrown.
            this.activity.getSupportFragmentManager().beginTransaction().add(R.id.full_screen_fragment_container, fragment, VideoApplyAllFragment.class.getName()).addToBackStack(VideoApplyAllFragment.class.getName()).commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void showOpenVideoFailedDialog(int errorCode, String errorMessage) {
        // Skipped when there is no activity or it is finishing. Otherwise the error dialog is
        // posted to the UI thread with the error code and the fragment's error listener.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        DialogHelper.showDialogOnUiThread(getActivity(), DialogThemes.ERROR, true, getString(R.string.open_video_failed_hint), errorCode, this.getErrorDialogListener());
    }

    private boolean isTouchAllowedByArgs() {
        return getArguments() != null && getArguments().getBoolean("Key.Allow.Touch.Video", false);
    }
}
