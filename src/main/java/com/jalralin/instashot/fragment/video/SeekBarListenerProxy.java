/*
 * Seek bar listener that first lets the TextSeekBarListener base, constructed with the value
 * TextView, handle each start, progress and stop callback. It then forwards the same callback to
 * the external listener currently held by the owning SeekBarPanelController2. The panel's field is
 * read on every callback, so a listener set or cleared through setSeekBarListener takes effect
 * immediately.
 */
package com.jalralin.instashot.fragment.video;

import android.widget.TextView;

import com.fenmelio.android.verticalslidevar.AdsorptionSeekBar;
import com.fenmelio.android.verticalslidevar.TextSeekBarListener;

class SeekBarListenerProxy extends TextSeekBarListener {
    final SeekBarPanelController2 panel;

    SeekBarListenerProxy(SeekBarPanelController2 panel, TextView valueText) {
        super(valueText);
        this.panel = panel;
    }

    @Override
    public void onStartTrackingTouch(AdsorptionSeekBar adsorptionSeekBar) {
        super.onStartTrackingTouch(adsorptionSeekBar);
        // A null external listener means the event is handled only by the base class.
        if (panel.externalSeekListener != null) {
            panel.externalSeekListener.onStartTrackingTouch(adsorptionSeekBar);
        }
    }

    @Override
    public void onProgressChanged(AdsorptionSeekBar adsorptionSeekBar, float progress, boolean fromUser) {
        // The base class runs before the external listener, so the text view is handled before
        // outside code sees the progress.
        super.onProgressChanged(adsorptionSeekBar, progress, fromUser);
        if (panel.externalSeekListener != null) {
            panel.externalSeekListener.onProgressChanged(adsorptionSeekBar, progress, fromUser);
        }
    }

    @Override
    public void onStopTrackingTouch(AdsorptionSeekBar adsorptionSeekBar) {
        super.onStopTrackingTouch(adsorptionSeekBar);
        if (panel.externalSeekListener != null) {
            panel.externalSeekListener.onStopTrackingTouch(adsorptionSeekBar);
        }
    }
}
