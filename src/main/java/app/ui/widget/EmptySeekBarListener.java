/*
 * Implements every SeekBar change callback as a no-op, so a subclass can override only the
 * callbacks it needs instead of all three.
 */
package app.ui.widget;

import android.widget.SeekBar;

public class EmptySeekBarListener implements SeekBar.OnSeekBarChangeListener {
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
