/*
 * Plays a playable song and then one whose load fails, under Robolectric's shadowed media player
 * and main looper, and checks that no progress is reported after the switch. The shadow registry
 * gives the first path a 30-second media info and the second an IOException. The listener counts
 * progress callbacks, and idling the looper runs whatever the player posted.
 */
package app.ui3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The online music list's player (MusicPlayPresenter): a song tapped after another one has played.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    @Test
    public void songThatFailsToLoadAfterAPlayedOneReportsNoProgress() {
        // MediaInfo(30_000, 0) means a 30 000 ms duration and no preparation delay, so the first
        // song prepares as soon as the looper runs.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/first.mp3"),
                new ShadowMediaPlayer.MediaInfo(30_000, 0));
        // Setting this path as the data source throws, so the second play never reaches a prepared
        // state.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/music/second.mp3"), new IOException("unreadable"));
        AtomicInteger progress = new AtomicInteger();
        AudioPlayer player = new AudioPlayer();
        player.addListener(new AudioPlayer.PlayerListener() {
            @Override public void onPlayerPrepared(int duration) { }
            @Override public void onPlaybackProgress(int position) { progress.incrementAndGet(); }
            @Override public void onPlaybackCompleted() { }
        });

        player.play("/music/first.mp3");
        // 200 ms of main-looper time lets the first song prepare and start, so an earlier playback
        // exists when the second play is called.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        player.play("/music/second.mp3");
        // The counter is zeroed after the second play call, so ticks from the first song are not
        // counted. Only ticks posted during the next 500 ms are measured.
        progress.set(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // Nothing plays, so nothing moves.
        assertEquals(0, progress.get());
        player.release();
    }
}
