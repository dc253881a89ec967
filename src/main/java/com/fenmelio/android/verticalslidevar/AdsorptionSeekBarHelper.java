/*
 * Maps a caller's float range onto an AdsorptionSeekBar whose progress starts at 0, by shifting
 * every value by |offset|. Setting the range gives the bar a max of max + |offset|.
 * setRealProgress adds the shift and getRealProgress subtracts it again. Example: max 100 and
 * offset -50 give a bar max of 150, so setRealProgress(-20) stores 30 and getRealProgress returns
 * -20.
 */
package com.fenmelio.android.verticalslidevar;

public class AdsorptionSeekBarHelper {
    private AdsorptionSeekBar seekBar;
    private float max;
    private float offset;

    public AdsorptionSeekBarHelper(AdsorptionSeekBar verticalSeekBar, final float max, final float offset) {
        this.seekBar = verticalSeekBar;
        setRange(max, offset);
    }

    public float getRealProgress(){
        return seekBar.getProgress() - Math.abs(offset);
    }

    public void setListener(final AdsorptionSeekBar.OnSeekBarChangeListener listener){
        seekBar.setOnSeekBarChangeListener(new AdsorptionSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(AdsorptionSeekBar verticalSeekBar) {
                listener.onStartTrackingTouch(verticalSeekBar);
            }

            @Override
            public void onProgressChanged(AdsorptionSeekBar adsorptionSeekBar, float progress, boolean fromUser) {
                // Progress changes that did not come from the user are not forwarded, including
                // those made by setRealProgress. For user changes, the raw progress argument is
                // replaced by getRealProgress(), which reads the bar's current value.
                if (!fromUser) return;
                listener.onProgressChanged(adsorptionSeekBar, getRealProgress(), fromUser);
            }

            @Override
            public void onStopTrackingTouch(AdsorptionSeekBar verticalSeekBar) {
                listener.onStopTrackingTouch(verticalSeekBar);
            }
        });
    }

    /**
     * Only the magnitude of offset matters, so offsets of 50 and -50 shift the range the same way.
     */
    public void setRange(float max, float offset) {
        this.max = max;
        this.offset = offset;
        seekBar.setMax(max + Math.abs(offset));
    }

    public void setRealProgress(float progress){
        seekBar.setProgress(progress + Math.abs(offset));
    }
}
