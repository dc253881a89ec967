/*
 * Implements the wide ProgressBarView for ImageDurationPresenter. The seek bar sends duration
 * steps to the presenter and shows the resulting duration in seconds. The presenter writes state
 * back through the setters, many of which forward to a few others: setPaused to setPlaying,
 * setSeeking and hideLoading to setLoading, setAnimating to setInteractive, and showFrame and
 * updateFrame to selectClip. selectedIndex and totalDuration are only stored here, to be read back
 * by getCurrentIndex and updatePosition. View fields are bound before super.onViewCreated, so
 * setters reached from the base class find them set.
 */
package com.jalralin.instashot.fragment.video;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalralin.mvp.presenter.ImageDurationPresenter;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.mvp.view.ProgressBarView;
import app.ui4.FragmentUtils;
import app.util.TimeUtils;
import slideshow.videomaker.music.photoslideshow.R;

/**
 * The duration panel of an image clip: a seek bar over ImageDurationPresenter's duration scale,
 * the chosen duration, and buttons that apply it to the clip or to every image clip.
 */
public class ImageDurationFragment extends BaseVideoFragment<ProgressBarView, ImageDurationPresenter>
        implements ProgressBarView {
    private static final String TAG = "ImageDurationFragment";

    private View rootView;
    private ImageView playButton;
    private TextView durationText;
    private TextView timeText;
    private View loadingView;
    private SeekBar seekBar;
    private View applyButton;
    private View applyAllButton;
    /**
     * Written by selectClip and read by getCurrentIndex; the offset passed with it is not kept.
     */
    private int selectedIndex;
    /**
     * Set by setTotalDuration or setDuration and shown after the slash in updatePosition; it is 0
     * until one of them runs.
     */
    private long totalDuration;

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_image_duration;
    }

    @Override
    protected ImageDurationPresenter createPresenter(ProgressBarView view) {
        return new ImageDurationPresenter(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        rootView = view.findViewById(R.id.image_duration_root);
        playButton = view.findViewById(R.id.image_duration_play);
        durationText = view.findViewById(R.id.image_duration_text);
        timeText = view.findViewById(R.id.image_duration_time);
        loadingView = view.findViewById(R.id.image_duration_loading);
        seekBar = view.findViewById(R.id.image_duration_seekbar);
        applyButton = view.findViewById(R.id.image_duration_btn_apply);
        applyAllButton = view.findViewById(R.id.image_duration_btn_apply_all);
        playButton.setOnClickListener(v -> presenter.togglePlay());
        applyButton.setOnClickListener(v -> presenter.canSwitch());
        applyAllButton.setOnClickListener(v -> presenter.applyDuration());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user moves change the duration, because setProgress from the presenter
                // moves the bar too.
                if (fromUser) {
                    presenter.setDurationFromProgress(progress);
                    // The duration read back from the presenter is in microseconds and is shown in
                    // seconds with one decimal, for example 2500000 / 1000000 = 2.5.
                    // Locale.ENGLISH keeps the decimal separator a dot on every device.
                    setDurationText(String.format(Locale.ENGLISH, "%.1f",
                            presenter.getImageDuration() / (float) TimeUnit.SECONDS.toMicros(1)));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setPlayEnabled(boolean enabled) {
        playButton.setEnabled(enabled);
    }

    @Override
    public void setApplyEnabled(boolean enabled) {
        applyButton.setEnabled(enabled);
        // Both apply buttons share one enabled state.
        applyAllButton.setEnabled(enabled);
    }

    @Override
    public void setLoading(boolean loading) {
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }

    @Override
    public void setDurationText(String text) {
        durationText.setText(text);
    }

    @Override
    public void setTotalDuration(long duration) {
        totalDuration = duration;
    }

    @Override
    public void setSeekEnabled(boolean enabled) {
        seekBar.setEnabled(enabled);
    }

    @Override
    public void dismissFragment(Class<?> cls) {
        // The fragment is popped through hostActivity, not the activity field used by the other
        // panels.
        FragmentUtils.popFragmentByClass(hostActivity, cls);
    }

    /** The apply-to-all button shows only while more than one image clip exists. */
    @Override
    public void setMultiClip(boolean multiClip) {
        applyAllButton.setVisibility(multiClip ? View.VISIBLE : View.GONE);
    }

    /** Marks the duration as one the seek bar covers (10 s or less). */
    @Override
    public void setLeftEnabled(boolean enabled) {
        seekBar.setSelected(enabled);
    }

    /** Marks the duration as one past the seek bar's range (over 10 s). */
    @Override
    public void setRightEnabled(boolean enabled) {
        durationText.setSelected(enabled);
    }

    @Override
    public boolean isViewReady() {
        // True once the fragment has a view; the setters write to view fields and need it.
        return getView() != null;
    }

    @Override
    public void setPlaying(boolean playing) {
        // The icon shows the pause image while playing and the play image otherwise.
        playButton.setImageResource(playing ? R.drawable.btn_pause : R.drawable.btn_play);
    }

    @Override
    public void setSeeking(boolean seeking) {
        // Seeking reuses the loading indicator, so the two states cannot be told apart on screen.
        setLoading(seeking);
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
        // Shows the given position and totalDuration, each formatted by TimeUtils.formatTime and
        // joined as "position / total".
        timeText.setText(TimeUtils.formatTime(position) + " / " + TimeUtils.formatTime(totalDuration));
    }

    @Override
    public void startAnimation(int count, long duration, Animator.AnimatorListener listener) {
        // The animator counts from 0 to count over the given milliseconds. The listener gets only
        // start, end, cancel and repeat events, since no update listener is attached.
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
        // Interaction covers the seek bar and both apply buttons, but not the play button.
        seekBar.setEnabled(interactive);
        setApplyEnabled(interactive);
    }

    @Override
    public int getCurrentIndex() {
        return selectedIndex;
    }

    @Override
    public void setDuration(long duration) {
        setTotalDuration(duration);
    }

    @Override
    public void setAnimationTime(long time) {
        updatePosition(time);
    }

    @Override
    public void setAnimating(boolean animating) {
        // Input stays off for as long as the presenter reports an animation running.
        setInteractive(!animating);
    }

    @Override
    public void hideLoading() {
        setLoading(false);
    }

    @Override
    public void updateFrame(int index, long time) {
        selectClip(index, time);
    }

    @Override
    public void setText(int index, String text) {
        // The index is not used; the text always goes to timeText.
        timeText.setText(text);
    }

    @Override
    public void setVisible(boolean visible) {
        rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setLabel(int index, int color, String text) {
        // timeText is also written by updatePosition and setText, so the last of the three to run
        // decides what shows, and the colour set here stays for later texts.
        timeText.setTextColor(color);
        timeText.setText(text);
    }

    @Override
    public int getAnimationType() {
        return 0;
    }
}
