package com.jalralin.instashot.fragment.video;

import android.widget.TextView;

import com.fenmelio.android.verticalslidevar.AdsorptionSeekBar;

/**
 * Runs the default seek bar handling and then forwards each callback
 * to the listener set on the controller, if any.
 */
class ForwardingSeekBarListener extends com.fenmelio.android.verticalslidevar.a_2 {
    final SeekBarPanelController controller;

    ForwardingSeekBarListener(SeekBarPanelController controller, TextView mTvProgress) {
        super(mTvProgress);
        this.controller = controller;
    }

    @Override
    public void C8(AdsorptionSeekBar eaSeekBar) {
        super.C8(eaSeekBar);
        if (controller.seekBarListener != null) {
            controller.seekBarListener.C8(eaSeekBar);
        }
    }

    @Override
    public void I7(AdsorptionSeekBar eaSeekBar, float f, boolean z) {
        super.I7(eaSeekBar, f, z);
        if (controller.seekBarListener != null) {
            controller.seekBarListener.I7(eaSeekBar, f, z);
        }
    }

    @Override
    public void z2(AdsorptionSeekBar eaSeekBar) {
        super.z2(eaSeekBar);
        if (controller.seekBarListener != null) {
            controller.seekBarListener.z2(eaSeekBar);
        }
    }
}
