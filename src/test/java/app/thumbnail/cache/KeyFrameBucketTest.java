package app.thumbnail.cache;

import static org.junit.Assert.assertEquals;

import app.cache.KeyFrameIndex;

import java.util.Arrays;

import org.junit.Test;

public class KeyFrameBucketTest {

    @Test
    public void keyFrameBeforeATimeAheadOfItsMinutesFirstFrameComesFromThePreviousMinute() {
        // Key frames at 59 s and 61 s (microseconds); 60.5 s lies before the second minute's first frame.
        KeyFrameCache cache = new KeyFrameCache(null);
        cache.addKeyFrames(Arrays.asList(59000000L, 61000000L));
        assertEquals(Long.valueOf(59000000L), cache.findKeyFrameBefore(60500000L));

        KeyFrameIndex index = new KeyFrameIndex(null);
        index.addKeyFrames(Arrays.asList(59000000L, 61000000L));
        assertEquals(Long.valueOf(59000000L), index.findFloorKeyFrame(60500000L));
    }
}
