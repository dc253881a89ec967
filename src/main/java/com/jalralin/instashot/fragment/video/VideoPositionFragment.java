/*
 * Binds the clip position panel's views and forwards each tap and seek bar drag to
 * VideoPositionPresenter, which answers through the SpeedView2 callbacks: they mark the fit mode
 * buttons, set the seek bar's range and position, write the label and show the snap guides. The
 * seek bar is centred on 50, so a drag becomes a signed offset around zero. Most playback-style
 * callbacks of SpeedView2 either reuse the panel's few controls or do nothing. The only state kept
 * is selectedIndex, written by selectClip, showFrame and updateFrame and read back by
 * getCurrentIndex.
 */
package com.jalralin.instashot.fragment.video;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalralin.mvp.presenter.VideoPositionPresenter;

import alrevia.ItemFlags;
import app.mvp.view2.SpeedView2;
import app.ui4.FragmentUtils;
import slideshow.videomaker.music.photoslideshow.R;

/**
 * The position panel of a clip: its fit mode (fit, fill, original ratio), a zoom seek bar over
 * VideoPositionPresenter's offset scale, and buttons that apply it to the clip or to every clip.
 */
public class VideoPositionFragment extends BaseVideoFragment<SpeedView2, VideoPositionPresenter>
        implements SpeedView2 {
    private static final String TAG = "VideoPositionFragment";

    private View rootView;
    private TextView ratioText;
    private TextView progressText;
    private SeekBar seekBar;
    private View fitButton;
    private View fillButton;
    private View originalButton;
    private View applyButton;
    private View applyAllButton;
    private View resetButton;
    private View horizontalGuide;
    private View verticalGuide;
    /**
     * Written by selectClip, showFrame and updateFrame, and returned by getCurrentIndex; the time
     * or offset those calls pass is dropped.
     */
    private int selectedIndex;

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_position;
    }

    @Override
    protected VideoPositionPresenter createPresenter(SpeedView2 view) {
        return new VideoPositionPresenter(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        rootView = view.findViewById(R.id.video_position_root);
        ratioText = view.findViewById(R.id.video_position_ratio);
        progressText = view.findViewById(R.id.video_position_progress);
        seekBar = view.findViewById(R.id.video_position_seekbar);
        fitButton = view.findViewById(R.id.video_position_fit);
        fillButton = view.findViewById(R.id.video_position_fill);
        originalButton = view.findViewById(R.id.video_position_original);
        applyButton = view.findViewById(R.id.video_position_btn_apply);
        applyAllButton = view.findViewById(R.id.video_position_btn_apply_all);
        resetButton = view.findViewById(R.id.video_position_reset);
        horizontalGuide = view.findViewById(R.id.video_position_guide_h);
        verticalGuide = view.findViewById(R.id.video_position_guide_v);
        // The codes passed here are the same ones setPitch tests when it marks a button: 1 fit, 2
        // fill, 7 original ratio.
        fitButton.setOnClickListener(v -> presenter.applyClipType(1));
        fillButton.setOnClickListener(v -> presenter.applyClipType(2));
        originalButton.setOnClickListener(v -> presenter.applyClipType(7));
        applyButton.setOnClickListener(v -> presenter.canSwitch());
        applyAllButton.setOnClickListener(v -> presenter.applyTypeToAll());
        resetButton.setOnClickListener(v -> presenter.resetTransform());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Runs for every change, including the setProgress calls from setDuration(int) and
                // setSpeed(int), so the text follows presenter updates as well as drags.
                progressText.setText(presenter.getProgressText(progress));
                if (fromUser) {
                    // Only drags reach the presenter, so programmatic setProgress never loops back
                    // into it. The midpoint 50 is offset zero: progress 30 sends -20 and progress
                    // 75 sends 25.
                    presenter.applyOffset(progress - 50);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // The panel is refreshed once, when the finger lifts, not on every step of the
                // drag.
                presenter.refreshPanel();
            }
        });
        // Every field and listener is assigned before the base class's onViewCreated runs.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setLabel(String label) {
        ratioText.setText(label);
    }

    @Override
    public void setDuration(int progress) {
        // Moves the same seek bar as setSpeed(int); with fromUser false the listener only rewrites
        // the progress text.
        seekBar.setProgress(progress);
    }

    @Override
    public void setSpeed(int progress) {
        seekBar.setProgress(progress);
    }

    /** Marks the button of the fit mode (1 fit, 2 fill, 7 original ratio). */
    @Override
    public void setPitch(int type) {
        fitButton.setSelected(type == 1);
        fillButton.setSelected(type == 2);
        originalButton.setSelected(type == 7);
        // The zoom bar stays disabled for the original ratio. setInteractive also sets its enabled
        // state, so whichever of the two runs last decides it.
        seekBar.setEnabled(type != 7);
    }

    /** The fill mode only differs from fit when the clip overflows the frame. */
    @Override
    public void setReverse(boolean overflow) {
        fillButton.setEnabled(overflow);
    }

    @Override
    public void setVolume(int max) {
        seekBar.setMax(max);
    }

    /** The apply-to-all button shows only while more than one clip exists. */
    @Override
    public void setLinked(boolean multiClip) {
        applyAllButton.setVisibility(multiClip ? View.VISIBLE : View.GONE);
    }

    /** A negative ratio is the clip's own (original) ratio. */
    @Override
    public void setSpeedRange(float ratio, int type) {
        // Also marks the button when the ratio is negative but the type is not 7 (ratio -1 with
        // type 1 selects it). It writes the same selected state as setPitch, so the later call
        // wins.
        originalButton.setSelected(ratio < 0 || type == 7);
    }

    /** Shows the guides the item snapped to while it is moved or zoomed. */
    @Override
    public void setCurveSpeed(ItemFlags flags) {
        // Null flags hide both guides.
        horizontalGuide.setVisibility(flags != null && flags.horizontalCenterAttached ? View.VISIBLE : View.GONE);
        verticalGuide.setVisibility(flags != null && flags.verticalCenterAttached ? View.VISIBLE : View.GONE);
    }

    @Override
    public void removeFragment(Class<?> cls) {
        FragmentUtils.popFragmentByClass(hostActivity, cls);
    }

    @Override
    public boolean isViewReady() {
        return getView() != null;
    }

    @Override
    public void setPlaying(boolean playing) {
        // Playing state is shown as the apply button's selected state; setPaused passes the
        // inverse.
        applyButton.setSelected(playing);
    }

    @Override
    public void setSeeking(boolean seeking) {
        // While a seek runs, the seek bar and both apply buttons are disabled. The fit mode
        // buttons and reset stay enabled.
        setInteractive(!seeking);
    }

    @Override
    public void setPaused(boolean paused) {
        setPlaying(!paused);
    }

    @Override
    public void selectClip(int index, long offset) {
        selectedIndex = index;
    }

    @Override
    public void updatePosition(long position) {
    }

    @Override
    public void setTotalDuration(long duration) {
    }

    @Override
    public void startAnimation(int count, long duration, Animator.AnimatorListener listener) {
        // Runs from 0 to count over the given duration with no update listener, so only the
        // listener's start, end and cancel callbacks have any effect.
        ValueAnimator animator = ValueAnimator.ofInt(0, count);
        animator.setDuration(duration);
        animator.addListener(listener);
        animator.start();
    }

    @Override
    public void showFrame(int index, long time) {
        selectClip(index, time);
    }

    @Override
    public void setInteractive(boolean interactive) {
        seekBar.setEnabled(interactive);
        applyButton.setEnabled(interactive);
        applyAllButton.setEnabled(interactive);
    }

    @Override
    public int getCurrentIndex() {
        return selectedIndex;
    }

    @Override
    public void setDuration(long duration) {
    }

    @Override
    public void setAnimationTime(long time) {
    }

    @Override
    public void setAnimating(boolean animating) {
        setInteractive(!animating);
    }

    @Override
    public void hideLoading() {
        // Turns the seek bar and both apply buttons back on, even if setPitch(7) had disabled the
        // seek bar.
        setInteractive(true);
    }

    @Override
    public void updateFrame(int index, long time) {
        selectClip(index, time);
    }

    @Override
    public void setText(int index, String text) {
        // The index is ignored; each text call writes the single ratio label.
        ratioText.setText(text);
    }

    @Override
    public void setVisible(boolean visible) {
        rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setLabel(int index, int color, String text) {
        ratioText.setTextColor(color);
        ratioText.setText(text);
    }

    @Override
    public int getAnimationType() {
        return 0;
    }
}
