package com.fenmelio.android.verticalslidevar;

import android.widget.TextView;

/**
 * Shows the seek bar's progress, as a whole number, in a text view while the thumb is dragged.
 */
public class TextSeekBarListener extends AdsorptionSeekBar.SimpleSeekBarChangeListener {
    private final TextView textView;

    public TextSeekBarListener(TextView textView) {
        this.textView = textView;
    }

    @Override
    public void onStartTrackingTouch(AdsorptionSeekBar seekBar) {
        showProgress(seekBar.getProgress());
    }

    @Override
    public void onProgressChanged(AdsorptionSeekBar seekBar, float progress, boolean fromUser) {
        showProgress(progress);
    }

    private void showProgress(float progress) {
        if (textView != null) {
            textView.setText(String.valueOf(Math.round(progress)));
        }
    }
}
