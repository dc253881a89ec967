/*
 * Checks the command text built from a project's audio clips. Two clips on separate rows must be
 * mixed as two inputs, with no /dev/zero input. A clip at double speed must have its fade-out
 * placed against its shortened playing time.
 */
package app.media2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.VideoProject;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioCommandBuilderTest {

    /**
     * Builds a 5 s clip (5,000,000 microseconds) at the given path on the given track row.
     */
    private static VideoClip clip(String path, int row) {
        VideoClip clip = new VideoClip();
        clip.setPath(path);
        clip.setRow(row);
        clip.setDuration(5_000_000L);
        return clip;
    }

    @Test
    public void clipsOnTwoTrackLinesAreMixedAsTwoInputs() {
        VideoProject project = new VideoProject();
        project.audioClips = new ArrayList<>();
        project.audioClips.add(clip("/music/a.mp3", 0));
        // Row 1 puts the second clip on its own track line, apart from the first clip's row 0.
        project.audioClips.add(clip("/music/b.mp3", 1));
        project.duration = 5_000_000L;
        project.audioPath = "/out/audio.mp4";

        String command = new AudioCommandBuilder(project).build();

        // Passing the command as the message prints the whole text if the check fails.
        assertTrue(command, command.contains("amix=inputs=2"));
        assertTrue(command.contains("/music/a.mp3") && command.contains("/music/b.mp3"));
        // With two clips covering the whole 5 s project, the command must not contain /dev/zero.
        assertFalse(command.contains("/dev/zero"));
    }

    @Test
    public void aSpedUpClipFadesOutBeforeItsShortenedEnd() {
        VideoProject project = new VideoProject();
        project.audioClips = new ArrayList<>();
        VideoClip music = clip("/music/a.mp3", 0);
        music.setDuration(4_000_000L);
        music.setSpeed(2f);
        music.setFadeOutDuration(1_000_000L);
        project.audioClips.add(music);
        // The 2 s project length equals the clip's playing time, 4 s of source at speed 2.
        project.duration = 2_000_000L;
        project.audioPath = "/out/audio.mp4";

        String command = new AudioCommandBuilder(project).build();

        // At twice the speed the 4 s clip plays for 2 s, so a 1 s fade-out starts at 1 s.
        assertTrue(command, command.contains("afade=t=out:st=1.000000:d=1.000000"));
    }
}
