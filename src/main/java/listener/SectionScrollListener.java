package listener;

import com.jalralin.track.sectionseekbar.CutSectionSeekBar;

/**
 * Hears a CutSectionSeekBar being scrolled, with the time in microseconds it points at.
 */
public interface SectionScrollListener {
    void onSeekStart(CutSectionSeekBar seekBar, long timeUs);

    void onSeeking(CutSectionSeekBar seekBar, long timeUs);

    void onSeekStop(CutSectionSeekBar seekBar, long timeUs);
}
