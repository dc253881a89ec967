package app.export;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.jalralin.instashot.player.FrameInfo;
import com.jalralin.instashot.player.SurfaceHolder;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.videoengine.ClipState;
import com.jalralin.instashot.videoengine.VideoClip;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The reverse-video save player (HwVideoSaveTask picks it for a reversed clip). */
@RunWith(RobolectricTestRunner.class)
public class SurfaceVideoPlayerTest {

    @Test
    public void framesTheEngineDecodedAreQueuedReversedForTheSave() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ClipState media = new ClipState();
        media.setFilePath(context.getCacheDir() + "/clip.mp4");
        media.setDuration(0.2);
        VideoClip clip = new VideoClip();
        clip.setMediaInfo(media);
        clip.setStartTime(0);
        clip.setEndTime(200_000);
        clip.setDuration(200_000);
        PlaybackConfig config = new PlaybackConfig().setSize(64, 64).setClips(Collections.singletonList(clip));

        SurfaceVideoPlayer player = new SurfaceVideoPlayer();
        player.initialize(context, config, null);
        // The engine decodes the 200 ms segment forward, one frame for each 33 ms seek the player makes.
        VideoClipProperty property = new VideoClipProperty();
        property.startTime = 0;
        property.endTime = 200_000;
        property.mData = clip;
        SurfaceHolder surface = new SurfaceHolder(task -> true);
        surface.setProperty(property);
        long[] times = {0, 33_000, 66_000, 99_000, 132_000, 165_000, 198_000, 199_999};
        for (long time : times) {
            player.onResult(new FrameInfo(time, surface, null, null, null, null, null, null, null, null, null), false);
        }

        player.waitForFrame();

        // The last decoded frame comes first: the reversed clip starts 1 us into its 200 ms.
        assertEquals(1, player.getCurrentPosition());
        player.release();
    }
}
