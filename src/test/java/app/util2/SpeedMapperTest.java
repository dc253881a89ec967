/*
 * Checks the mapping between playback speed and speed-slider progress in both directions. It also
 * checks that turning keep-pitch off carries into the clip's player property, and that a reset
 * speed curve is empty.
 */
package app.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.jalralin.instashot.player.SpeedCurve;
import com.jalralin.instashot.videoengine.ClipState;
import com.jalralin.instashot.videoengine.VideoClip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpeedMapperTest {

    @Test
    public void speedSliderProgressMapsBackToTheSameSpeed() {
        SpeedMapper mapper = new SpeedMapper();
        // 2.0x maps to progress 500, and mapping 500 back gives 2.0 within 0.0001, so the slider
        // round-trips that speed.
        int progress = mapper.toProgress(2.0f);
        assertEquals(500, progress);
        assertEquals(2.0f, mapper.toSpeedLogged(progress), 0.0001f);
    }

    @Test
    public void slowSpeedsUseTheFinerScaleBelowOne() {
        SpeedMapper mapper = new SpeedMapper();
        // Below 1x a finer scale applies: an input of -55 gives 0.5x, while 500 gives 2.0x on the
        // scale above one.
        assertEquals(0.5f, mapper.toRatio(-55f), 0.0001f);
        assertEquals(2.0f, mapper.toRatio(500f), 0.0001f);
    }

    @Test
    public void keepPitchSwitchedOffReachesThePlayer() {
        VideoClip clip = new VideoClip();
        clip.setMediaInfo(new ClipState());
        clip.setKeepOriginPitch(false);
        assertFalse(clip.toClipProperty().keepOriginPitch);
    }

    @Test
    public void aResetSpeedCurveHasNoLengthAndMapsNoTime() {
        SpeedCurve curve = new SpeedCurve();
        // The curve is given a duration of 1000000. After reset, both its total duration and any
        // mapped time must read 0.
        curve.setPointArray(new double[]{0, 2, 1, 2}, 1000000L);
        curve.reset();
        assertEquals(0L, curve.getTotalDuration());
        assertEquals(0L, curve.mapToPlayTime(100000L));
    }
}
