/*
 * Binds the speed panel's views before the base onViewCreated, then routes user input to
 * PipSpeedPresenter. Drags go to onSpeedChanged and releasing the bar goes to onSpeedCancel. User
 * taps on the keep-pitch box go to replayPreview, and reset, smooth and apply go to their
 * presenter calls, with apply also closing the panel. The timeline-facing calls use
 * timelineSeekBar and totalTimeText from the base class, and each call on the bar first checks it
 * for null.
 */
package com.jalralin.instashot.fragment.video;

import android.animation.Animator;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.mvp.presenter.PipSpeedPresenter;

import app.mvp.view2.TextStyleView;
import app.ui4.FragmentUtils;
import app.util.TimeUtils;
import app.util2.ViewUtils;
import slideshow.videomaker.music.photoslideshow.R;

/**
 * Constant speed of the picture-in-picture clip being edited: a seek bar mapped by
 * PipSpeedPresenter onto the speed, the speed label, the clip's duration before and after, the
 * keep-pitch switch, the hint line, reset, smooth preview and apply. TextStyleView names the
 * presenter's calls: setText is the speed label, setTextSize the bar position, setFontName and
 * setItalic the hint and whether it shows, setBold the speed curve lock, setShadow and isBold the
 * keep-pitch switch, setVisible the slow-motion note.
 */
public class PipSpeedFragment extends BaseTimelineFragment<TextStyleView, PipSpeedPresenter>
        implements TextStyleView {
    private static final String TAG = "PipSpeedFragment";

    private SeekBar seekBar;
    private TextView speedLabel;
    private TextView durationText;
    private TextView warningText;
    private View slowMotionHint;
    private View lockedHint;
    private CheckBox keepPitch;

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pip_speed;
    }

    @Override
    protected PipSpeedPresenter createPresenter(TextStyleView view) {
        return new PipSpeedPresenter(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Bound before super.onViewCreated, so setters reached during the base call find their
        // views.
        seekBar = view.findViewById(R.id.pip_speed_seekbar);
        speedLabel = view.findViewById(R.id.pip_speed_label);
        durationText = view.findViewById(R.id.pip_speed_duration);
        warningText = view.findViewById(R.id.pip_speed_warning);
        slowMotionHint = view.findViewById(R.id.pip_speed_slow_motion);
        lockedHint = view.findViewById(R.id.pip_speed_locked);
        keepPitch = view.findViewById(R.id.pip_speed_keep_pitch);
        super.onViewCreated(view, savedInstanceState);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    presenter.onSpeedChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Every release of the bar calls onSpeedCancel, after any number of drag updates.
                presenter.onSpeedCancel();
            }
        });
        keepPitch.setOnCheckedChangeListener((button, checked) -> {
            // isPressed separates a user tap from setShadow's setChecked, so restoring the switch
            // from the presenter does not replay the preview.
            if (button.isPressed()) {
                presenter.replayPreview();
            }
        });
        view.findViewById(R.id.pip_speed_reset).setOnClickListener(v -> presenter.resetSpeed());
        view.findViewById(R.id.pip_speed_smooth).setOnClickListener(v -> presenter.reloadClipSpeed());
        view.findViewById(R.id.pip_speed_apply).setOnClickListener(v -> {
            presenter.applySpeedChange();
            FragmentUtils.popFragmentByClass(hostActivity, PipSpeedFragment.class);
        });
    }

    @Override
    public boolean isViewReady() {
        return isAdded() && getView() != null;
    }

    @Override
    public boolean isReady() {
        // isReady and isViewReady always give the same answer.
        return isViewReady();
    }

    @Override
    public void onRangeChanged(int selectedIndex, int startValue, int stopValue, int duration) {
    }

    @Override
    public void onPositionChanged(long currentPosition) {
        updatePosition(currentPosition);
    }

    @Override
    public void setText(String text) {
        speedLabel.setText(text);
    }

    @Override
    public void showRange(long startTime, long endTime) {
        durationText.setText(TimeUtils.format(startTime) + " / " + TimeUtils.format(endTime));
    }

    @Override
    public void setVisible(boolean visible) {
        slowMotionHint.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isBold() {
        return keepPitch.isChecked();
    }

    @Override
    public void setBold(boolean enabled) {
        // A locked curve disables the bar and shows the locked hint; unlocking enables the bar
        // again and hides the hint.
        seekBar.setEnabled(!enabled);
        lockedHint.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setItalic(boolean enabled) {
        warningText.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setFontName(String name) {
        warningText.setText(name);
    }

    @Override
    public void setTextSize(float size) {
        // The float is rounded to the nearest bar position: 37.5 becomes 38 and 37.4 becomes 37.
        seekBar.setProgress(Math.round(size));
    }

    @Override
    public void setShadow(boolean enabled) {
        keepPitch.setChecked(enabled);
    }

    @Override
    public void refreshProgress() {
        if (timelineSeekBar != null) {
            // Schedules a timeline redraw on the next animation frame; nothing happens when there
            // is no bar.
            timelineSeekBar.postInvalidateOnAnimation();
        }
    }

    @Override
    public void setClipTime(int clipIndex, long duration) {
        // clipIndex is ignored; the total-duration label shows the given duration.
        setDurationUs(duration);
    }

    @Override
    public int getSelectedIndex() {
        // Returns -1 when there is no timeline bar.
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
        ViewUtils.setTextSafe(totalTimeText, TimeUtils.format(duration));
    }

    @Override
    public int getClipCount() {
        // Read on each call from MediaClipManager.getInstance rather than cached here;
        // requireContext throws if the fragment is not attached.
        return MediaClipManager.getInstance(requireContext()).getClipCount();
    }

    @Override
    public void clearView() {
        // The whole timeline is back in the player, so the seek bar is brought in line with it.
        refresh();
    }

    @Override
    public void animateTo(int position, long startTime, Animator.AnimatorListener listener) {
        // Forwards to startAnimation with the same arguments.
        startAnimation(position, startTime, listener);
    }
}
