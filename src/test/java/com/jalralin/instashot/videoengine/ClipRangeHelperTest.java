/*
 * Checks how ClipRangeHelper.normalizeMediaProgress turns a clip's cut into ratios of its trimmed
 * length. With a trim from 0 to 10 s and a cut from 2 s to 8 s, the ratios come out as 0.2 and 0.8
 * and the fade-out length is kept. A negative trim start leaves a preset start ratio of 0.5 as it
 * was.
 */
package com.jalralin.instashot.videoengine;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClipRangeHelperTest {

    private static VideoClip cutClip(long trimStart, long trimEnd) {
        VideoClip clip = new VideoClip();
        clip.setTrimStart(trimStart);
        clip.setTrimEnd(trimEnd);
        clip.setStartTime(2_000_000L);
        clip.setEndTime(8_000_000L);
        clip.setFadeOutDuration(1_000_000L);
        return clip;
    }

    @Test
    public void cutRatiosAreStoredBesideTheFadeLengths() {
        VideoClip clip = cutClip(0L, 10_000_000L);

        ClipRangeHelper.normalizeMediaProgress(clip);

        assertEquals(0.2f, clip.getStartProgress(), 1e-6f);
        assertEquals(0.8f, clip.getEndProgress(), 1e-6f);
        assertEquals(1_000_000L, clip.getFadeOutDuration());
    }

    @Test
    public void negativeTrimLeavesTheStoredRatiosUntouched() {
        VideoClip clip = cutClip(-1L, 10_000_000L);
        clip.setStartProgress(0.5f);

        ClipRangeHelper.normalizeMediaProgress(clip);

        assertEquals(0.5f, clip.getStartProgress(), 1e-6f);
    }
}
