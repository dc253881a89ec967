/*
 * Checks that ClipTrackArranger cuts a moved clip whose end runs into the next clip on its track.
 * Two 4 s clips start at 0 s and 3 s, so they overlap by 1 s. Resolving for the first clip keeps
 * its start and moves its end back to 3 s.
 */
package com.jalralin.instashot.common;

import static org.junit.Assert.assertEquals;

import com.jalralin.instashot.videoengine.ClipState;
import com.jalralin.instashot.videoengine.VideoClip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The pip store's track arranger (AudioClipManager) keeps clips on one track from overlapping. */
@RunWith(RobolectricTestRunner.class)
public class ClipTrackArrangerTest {

    /** A whole 4 s source placed at the given timeline time. */
    private static MediaClip pipClip(long timelineStart) {
        MediaClip item = new MediaClip(RuntimeEnvironment.getApplication());
        VideoClip clip = item.getClip();
        clip.setMediaInfo(new ClipState());
        clip.setSourceDuration(4_000_000L);
        clip.setTrimStart(0L);
        clip.setTrimEnd(4_000_000L);
        item.setRange(0L, 4_000_000L);
        // setSourceStart places the clip on the timeline, so 3 000 000 puts the second clip 1 s
        // before the first one's 4 s end.
        item.setSourceStart(timelineStart);
        return item;
    }

    @Test
    public void clipEndingInsideTheNextOneIsCutAtTheNextOnesStart() {
        MediaClip moved = pipClip(0L);
        MediaClip next = pipClip(3_000_000L);

        new ClipTrackArranger(100000L, 4, true).resolveOverlap(Arrays.asList(moved, next), moved);

        assertEquals(0L, moved.getSourceStart());
        assertEquals(3_000_000L, moved.getSourceEnd());
    }
}
