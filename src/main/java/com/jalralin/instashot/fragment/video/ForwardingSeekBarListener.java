/*
 * Wraps the text-updating seek bar listener so that, after the base class has handled each
 * touch-start, progress and touch-stop event, the controller's optional listener receives the same
 * event. The controller field is read on every callback, so a listener set or cleared later takes
 * effect at once.
 */
package com.jalralin.instashot.fragment.video;

import android.widget.TextView;

import com.fenmelio.android.verticalslidevar.AdsorptionSeekBar;

/**
 * Runs the default seek bar handling and then forwards each callback
 * to the listener set on the controller, if any.
 */
class ForwardingSeekBarListener extends com.fenmelio.android.verticalslidevar.TextSeekBarListener {
    /**
     * Owner whose package-visible seekBarListener is checked on each callback and may be null.
     */
    final SeekBarPanelController controller;

    ForwardingSeekBarListener(SeekBarPanelController controller, TextView mTvProgress) {
        super(mTvProgress);
        this.controller = controller;
    }

    @Override
    public void onStartTrackingTouch(AdsorptionSeekBar eaSeekBar) {
        super.onStartTrackingTouch(eaSeekBar);
        if (controller.seekBarListener != null) {
            controller.seekBarListener.onStartTrackingTouch(eaSeekBar);
        }
    }

    @Override
    public void onProgressChanged(AdsorptionSeekBar eaSeekBar, float f, boolean z) {
        super.onProgressChanged(eaSeekBar, f, z);
        if (controller.seekBarListener != null) {
            controller.seekBarListener.onProgressChanged(eaSeekBar, f, z);
        }
    }

    @Override
    public void onStopTrackingTouch(AdsorptionSeekBar eaSeekBar) {
        super.onStopTrackingTouch(eaSeekBar);
        if (controller.seekBarListener != null) {
            controller.seekBarListener.onStopTrackingTouch(eaSeekBar);
        }
    }
}
