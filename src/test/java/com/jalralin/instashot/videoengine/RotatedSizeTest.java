/*
 * Checks that ClipState's display size and MediaInfo's rotated size both report 1920 by 1080 for
 * an unrotated landscape clip, and swap to 1080 by 1920 once the rotation is set to 90 degrees.
 */
package com.jalralin.instashot.videoengine;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RotatedSizeTest {

    @Test
    public void landscapeClipKeepsItsSizeUnrotatedAndSwapsItAtNinetyDegrees() {
        ClipState clip = new ClipState();
        clip.setWidth(1920);
        clip.setHeight(1080);
        MediaInfo media = new MediaInfo();
        media.setWidth(1920);
        media.setHeight(1080);

        assertEquals(1920, clip.getDisplayWidth());
        assertEquals(1080, clip.getDisplayHeight());
        assertEquals(1920, media.getRotatedWidth());
        assertEquals(1080, media.getRotatedHeight());

        // The same rotation is set on both types so their results can be compared side by side.
        clip.setRotation(90);
        media.setRotation(90);
        assertEquals(1080, clip.getDisplayWidth());
        assertEquals(1920, clip.getDisplayHeight());
        assertEquals(1080, media.getRotatedWidth());
        assertEquals(1920, media.getRotatedHeight());
    }
}
