/*
 * Maps a caller's int range onto a VerticalSeekBar whose progress starts at 0, by shifting values
 * by |offset|. setRange makes the bar's max max + |offset|. setRealProgress adds the shift and
 * getRealProgress removes it. Example: max 10 and offset -5 give a bar max of 15, and a real
 * progress of -3 is stored as 2. The wrapped listener forwards only user changes, reporting the
 * shifted-back value.
 */
package com.fenmelio.android.verticalslidevar;

public class VerticalSeekBarHelper {
    private VerticalSeekBar seekBar;
    private int max;
    private int offset;

    public VerticalSeekBarHelper(VerticalSeekBar verticalSeekBar, final int max, final int offset) {
        this.seekBar = verticalSeekBar;
        setRange(max, offset);
    }

    public int getRealProgress(){
        return seekBar.getProgress() - Math.abs(offset);
    }

    public void setListener(final VerticalSeekBar.OnSeekBarChangeListener listener){
        seekBar.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(VerticalSeekBar verticalSeekBar) {
                listener.onStartTrackingTouch(verticalSeekBar);
            }

            @Override
            public void onProgressChanged(VerticalSeekBar verticalSeekBar, int progress, boolean fromUser) {
                // Programmatic changes are dropped. For user changes, the progress argument is
                // replaced by the converted current value from getRealProgress().
                if (!fromUser) return;
                listener.onProgressChanged(verticalSeekBar, getRealProgress(), fromUser);
            }

            @Override
            public void onStopTrackingTouch(VerticalSeekBar verticalSeekBar) {
                listener.onStopTrackingTouch(verticalSeekBar);
            }
        });
    }

    /**
     * The sign of offset is discarded, so only its magnitude shifts the range.
     */
    public void setRange(int max, int offset) {
        this.max = max;
        this.offset = offset;
        seekBar.setMax(max + Math.abs(offset));
    }

    public void setRealProgress(int progress){
        seekBar.setProgress(progress + Math.abs(offset));
    }
}
