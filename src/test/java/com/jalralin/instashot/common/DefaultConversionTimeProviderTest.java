package com.jalralin.instashot.common;

import static org.junit.Assert.assertEquals;

import com.jalralin.graphics.entity.TimelineItem;
import com.jalralin.track.seekbar.CellItemHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Dragging the start edge of a clip cut from its source (the pip track's drag policy, PiplineDelegate). */
@RunWith(RobolectricTestRunner.class)
public class DefaultConversionTimeProviderTest {

    /** A clip at the timeline's origin, trimmed 2 s into its source, its start edge dragged 1 s left. */
    @Test
    public void startEdgeDraggedLeftAtTheTimelineOriginKeepsTheClipInPlace() {
        TimelineItem clip = new TimelineItem() {
        };
        clip.setSourceStart(0L);
        clip.setRange(2_000_000L, 5_000_000L);
        long end = clip.getSourceEnd();

        new DefaultConversionTimeProvider().updateTimeAfterSeekStart(clip,
                -CellItemHelper.timestampUsConvertOffset(1_000_000L));

        assertEquals(0L, clip.getSourceStart());
        assertEquals(2_000_000L, clip.getStartTime());
        assertEquals(end, clip.getSourceEnd());
    }
}
