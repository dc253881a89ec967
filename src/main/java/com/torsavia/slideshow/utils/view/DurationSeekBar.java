/*
 * Wraps an inflated RuleSeekbar in a vertical layout and registers itself as that bar's change
 * listener. Start, change and stop events are forwarded to an optional outside SeekBar listener.
 * On release, the progress is snapped through the inner bar and written back, and the value found
 * at the snapped position goes to an optional indicator listener. Setters for max, progress and
 * indicator text pass straight to the inner bar, so init must have run before any of them are
 * called.
 */
package com.torsavia.slideshow.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import app.util.DisplayUtils;

import slideshow.videomaker.music.photoslideshow.R;

public class DurationSeekBar extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
    private RuleSeekbar ruleSeekbar;
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener;

    private IndicatorSelectListener indicatorSelectListener;

    private Context context;

    private int seekWidth;

    /**
     * Inside the layout editor init is skipped, so no child bar is inflated there.
     */
    public DurationSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            init(context);
        }
    }

    public interface IndicatorSelectListener {
        void onIndicatorSelected(long position);

    }

    public void setOnIndicatorSelectListener(IndicatorSelectListener listener) {
        this.indicatorSelectListener = listener;
    }

    private void init(Context context) {
        this.context = context;

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);

        LayoutInflater.from(getContext()).inflate(R.layout.i9, this);
        ruleSeekbar = findViewById(R.id.a7j);
        seekWidth = DisplayUtils.getScreenWidth(getContext());
        ruleSeekbar.setOnSeekBarChangeListener(this);

        ruleSeekbar.setOnClickListener(null);
    }

    public void clearIndicatorListener() {
        indicatorSelectListener = null;
    }

    /**
     * Uses the same lookup as the release handler, so it matches the last value sent to the
     * indicator listener once the bar has settled.
     */
    public long getCurrentValue() {
        return ruleSeekbar.findValueAt(ruleSeekbar.getProgress());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBarChangeListener != null) {
            seekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
        }
        // A clock-tick haptic fires only when progress lands exactly on one of these nine values,
        // and it ignores the global haptic setting. The outside listener is always notified first,
        // whatever the value.
        if (progress == 0
                || progress == 6
                || progress == 20
                || progress == 33
                || progress == 46
                || progress == 60
                || progress == 73
                || progress == 86
                || progress == 100) {
            this.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (seekBarChangeListener != null) {
            seekBarChangeListener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The snapped position is computed from the raw release position before anything else, so
        // both listeners below see the snapped state.
        float closestValue = ruleSeekbar.snapToStop(seekBar.getProgress(), false);
        // Writing the progress back can trigger onProgressChanged again with fromUser false,
        // before the indicator listener runs.
        seekBar.setProgress((int) closestValue);
        if (indicatorSelectListener != null) {
            indicatorSelectListener.onIndicatorSelected(ruleSeekbar.findValueAt(closestValue));
        }
        if (seekBarChangeListener != null) {
            seekBarChangeListener.onStopTrackingTouch(seekBar);
        }
    }

    public void setCurrentProgress(long progress) {
        ruleSeekbar.setCurrentProgress(progress);

    }

    /**
     * Toggles both clickable and enabled together, so the bar takes neither taps nor drags when
     * false.
     */
    public void setEnbleSeek(boolean enble) {
        ruleSeekbar.setClickable(enble);
        ruleSeekbar.setEnabled(enble);
    }

    public void setIndicatorText(final String[] indicatorText) {
        ruleSeekbar.setIndicatorText(indicatorText);
    }

    public void setMax(int max) {
        ruleSeekbar.setMax(max);
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
        this.seekBarChangeListener = onSeekBarChangeListener;
    }

    public void setProgress(int progress) {
        ruleSeekbar.setProgress(progress);
    }

}
