/*
 * Checks that the shared preview player latches a frame's surface texture once for each new frame
 * it draws. A surface that counts its updateTexImage calls is wrapped in a FrameInfo, passed to
 * the player's onResult and then drawn with drawFrame, twice in a row.
 */
package com.jalralin.mvp.presenter;

import static org.junit.Assert.assertEquals;

import com.jalralin.instashot.player.FrameInfo;
import com.jalralin.instashot.player.SurfaceHolder;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.videoengine.VideoClip2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The editor's preview player draws the frames that the engine decodes. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerWrapperTest {

    /** A decoded clip surface that counts the frames latched into its texture. */
    static class CountingSurface extends SurfaceHolder {
        /**
         * Incremented by each updateTexImage call, so after the loop it holds how many frames were
         * latched.
         */
        int latched;

        CountingSurface() {
            super(task -> true);
        }

        @Override
        public boolean isAvailable() {
            // Always true, so surface readiness plays no part in what the test counts.
            return true;
        }

        @Override
        public void updateTexImage() {
            latched++;
        }
    }

    @Test
    public void eachNewFrameIsLatchedBeforeItIsDrawn() {
        MediaPlayerWrapper player = MediaPlayerWrapper.getInstance();
        CountingSurface surface = new CountingSurface();
        VideoClipProperty property = new VideoClipProperty();
        // A fresh VideoClip2 gives the property clip data before the property is attached to the
        // surface.
        property.mData = new VideoClip2();
        surface.setProperty(property);

        // The two timestamps differ, so each pass delivers a frame the player has not drawn yet.
        for (long time : new long[]{0, 33_000}) {
            // Only the timestamp and the surface are given; every other FrameInfo field is null.
            player.onResult(new FrameInfo(time, surface, null, null, null, null, null, null, null, null, null), false);
            player.drawFrame(64, 64);
        }

        // One latch per pass: two distinct frames drawn give a count of 2.
        assertEquals(2, surface.latched);
    }
}
