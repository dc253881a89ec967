/*
 * Shows and edits the constant playback speed of the selected clip on top of the editor's
 * timeline. The fragment is a passive view: input from the speed bar, the keep-pitch box and the
 * reset, preview and apply buttons goes to VideoNormalSpeedPresenter. The presenter pushes back
 * the speed text, the before/after duration, the lock and slow-motion hints and the warning.
 * Progress set by the presenter is filtered out of the bar's listener, so a value never travels
 * back to it. Apply confirms through the presenter first and only then pops this screen.
 */
package com.jalralin.instashot.fragment.video;

import android.animation.Animator;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.mvp.presenter.VideoNormalSpeedPresenter;

import app.mvp.view2.VideoSpeedView;
import app.ui4.FragmentUtils;
import app.util.TimeUtils;
import app.util2.ViewUtils;
import slideshow.videomaker.music.photoslideshow.R;

/**
 * Constant speed of the selected clip: a seek bar mapped by VideoNormalSpeedPresenter onto the
 * speed, the speed label, the clip's duration before and after, the keep-pitch switch, the
 * warning line, reset, smooth preview and apply.
 */
public class VideoSpeedFragment extends BaseTimelineFragment<VideoSpeedView, VideoNormalSpeedPresenter>
        implements VideoSpeedView {
    private static final String TAG = "VideoSpeedFragment";

    private SeekBar seekBar;
    private TextView speedLabel;
    private TextView durationText;
    private TextView warningText;
    private View slowMotionHint;
    private View lockedHint;
    private CheckBox keepPitch;
    /**
     * Reverse flag handed in by the presenter through setReverse and read back through isReverse;
     * the fragment does nothing else with it.
     */
    private boolean reverse;

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_speed;
    }

    @Override
    protected VideoNormalSpeedPresenter createPresenter(VideoSpeedView view) {
        return new VideoNormalSpeedPresenter(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The widgets are bound before super.onViewCreated, so they are already set if the base
        // setup calls back into any setter of this view.
        seekBar = view.findViewById(R.id.video_speed_seekbar);
        speedLabel = view.findViewById(R.id.video_speed_label);
        durationText = view.findViewById(R.id.video_speed_duration);
        warningText = view.findViewById(R.id.video_speed_warning);
        slowMotionHint = view.findViewById(R.id.video_speed_slow_motion);
        lockedHint = view.findViewById(R.id.video_speed_locked);
        keepPitch = view.findViewById(R.id.video_speed_keep_pitch);
        super.onViewCreated(view, savedInstanceState);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only drags reach the presenter; setSeekBarProgress moves the bar with fromUser
                // false, so presenter-driven updates do not loop back into setSpeedFromProgress.
                if (fromUser) {
                    presenter.setSpeedFromProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // The preview runs once the finger lifts, not on every intermediate step of the
                // drag.
                presenter.previewSpeed();
            }
        });
        keepPitch.setOnCheckedChangeListener((button, checked) -> {
            // isPressed is true only for a tap, so setKeepPitch changing the box from code does
            // not trigger a reset.
            if (button.isPressed()) {
                presenter.resetSpeed();
            }
        });
        view.findViewById(R.id.video_speed_reset).setOnClickListener(v -> presenter.resetSpeedToNormal());
        view.findViewById(R.id.video_speed_smooth).setOnClickListener(v -> presenter.togglePreview());
        view.findViewById(R.id.video_speed_apply).setOnClickListener(v -> {
            // The speed is confirmed before the screen is popped, so the presenter still works
            // against an attached view.
            presenter.onConfirmSpeed();
            FragmentUtils.popFragmentByClass(hostActivity, VideoSpeedFragment.class);
        });
    }

    @Override
    public boolean isViewReady() {
        return isAdded() && getView() != null;
    }

    @Override
    public boolean isReady() {
        return isViewReady();
    }

    @Override
    public void setLoadingProgress(int progress) {
        // Any progress below 100 keeps the animating state on: 40 turns it on, while 100 or more
        // turns it off.
        setAnimating(progress < 100);
    }

    @Override
    public void onRangeChanged(int selectedIndex, int startValue, int stopValue, int duration) {
    }

    @Override
    public void onPositionChanged(long currentPosition) {
        updatePosition(currentPosition);
    }

    @Override
    public void showRange(long startTime, long endTime) {
        // The range's two times go straight to the before/after duration text.
        setSpeedValue(startTime, endTime);
    }

    @Override
    public void setText(String text) {
        speedLabel.setText(text);
    }

    @Override
    public void setReverse(boolean enabled) {
        reverse = enabled;
    }

    @Override
    public boolean isReverse() {
        return reverse;
    }

    @Override
    public void setSpeedLabel(String label) {
        speedLabel.setText(label);
    }

    @Override
    public void setSpeedValue(float speed) {
        // Two decimals in the default locale: 1.5 shows as "1.50", and the decimal mark follows
        // the device language.
        speedLabel.setText(String.format("%.2f", speed));
    }

    @Override
    public void setPitchEnabled(boolean enabled) {
        keepPitch.setEnabled(enabled);
    }

    @Override
    public void setKeepPitch(boolean enabled) {
        keepPitch.setChecked(enabled);
    }

    @Override
    public void setSpeedValue(long duration, long newDuration) {
        // Shows the formatted duration before the change, a slash, then the duration after it.
        durationText.setText(TimeUtils.format(duration) + " / " + TimeUtils.format(newDuration));
    }

    @Override
    public void setSpeedLocked(boolean locked) {
        // A locked speed both disables dragging and shows the locked hint; unlocking hides the
        // hint again.
        seekBar.setEnabled(!locked);
        lockedHint.setVisibility(locked ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSeekBarProgress(float progress) {
        // The presenter works in floats; Math.round maps 12.5 to 13 and 12.4 to 12 before the bar
        // takes the value.
        seekBar.setProgress(Math.round(progress));
    }

    @Override
    public void setSlowMotion(boolean slowMotion) {
        slowMotionHint.setVisibility(slowMotion ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isKeepPitchEnabled() {
        return keepPitch.isChecked();
    }

    @Override
    public void setWarningText(String text) {
        warningText.setText(text);
    }

    @Override
    public void setWarningVisible(boolean visible) {
        warningText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setClipTime(int clipIndex, long duration) {
        // The clip index is not used; only the total time text changes.
        setDurationUs(duration);
    }

    @Override
    public int getSelectedIndex() {
        // -1 means the timeline bar is not bound yet, so no clip can be selected.
        return timelineSeekBar != null ? timelineSeekBar.getSelectClipIndex() : -1;
    }

    @Override
    public void setSeekable(boolean b) {
        if (timelineSeekBar != null) {
            timelineSeekBar.setAllowSeek(b);
        }
    }

    @Override
    public void setPosition(long currentPosition) {
        setAnimationTime(currentPosition);
    }

    @Override
    public void refresh() {
        if (timelineSeekBar != null) {
            timelineSeekBar.syncTimelineState();
        }
    }

    @Override
    public void setClipStartTime(int position, long startTime) {
        if (timelineSeekBar != null) {
            timelineSeekBar.seekToTime(position, startTime);
        }
    }

    @Override
    public void setDurationUs(long duration) {
        // Formats the duration into the total time label held by the base class.
        ViewUtils.setTextSafe(totalTimeText, TimeUtils.format(duration));
    }

    @Override
    public int getClipCount() {
        // The count comes from the shared clip manager for this context, not from the timeline
        // bar.
        return MediaClipManager.getInstance(requireContext()).getClipCount();
    }

    @Override
    public void clearView() {
        // The whole timeline is back in the player, so the seek bar is brought in line with it.
        refresh();
    }

    @Override
    public void animateTo(int position, long startTime, Animator.AnimatorListener listener) {
        // Scrolling to the clip start with the given listener is left to the base class's
        // startAnimation.
        startAnimation(position, startTime, listener);
    }
}
