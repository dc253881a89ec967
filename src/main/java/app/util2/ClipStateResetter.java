/*
 * Static helpers that switch the shared MediaPlayerWrapper between two states built from the same
 * clip lists. resetClips resets the player and gives each timeline clip property a new
 * VoiceChangeInfo. It adds a CopiedClip of each ClipManager clip with its voice change reset, then
 * sets the volume to 0. restoreClips prepares the player, reloads the clips' own properties and
 * the original audio clips, and sets the volume to 1. Both seek back to the player's last position
 * when reposition is true, which the All variants always pass.
 */
package app.util2;

import android.content.Context;

import com.jalralin.instashot.common.ClipManager;
import com.jalralin.instashot.common.CopiedClip;
import com.jalralin.instashot.common.TimelineManager;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.player.VoiceChangeInfo;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.mvp.presenter.MediaPlayerWrapper;

import strings.StringDecoder;

public class ClipStateResetter {
    private static final String logTag = StringDecoder.decode("", "");

    private static long currentPosition() {
        return MediaPlayerWrapper.getInstance().getLastPosition();
    }

    public static void resetAll(Context context) {
        resetClips(context, true);
    }

    public static void resetClips(Context context, boolean reposition) {
        MediaPlayerWrapper.getInstance().resetPlayer();

        TimelineManager timelineManager = TimelineManager.getInstance(context);
        for (int i = 0; i < timelineManager.getClipCount(); ++i) {
            VideoClipProperty clipProperty = timelineManager.getClip(i).toVideoClipProperty();
            // Only the property object handed to the player gets the new VoiceChangeInfo; the
            // timeline clip is not written in this loop.
            clipProperty.voiceChangeInfo = new VoiceChangeInfo();
            MediaPlayerWrapper.getInstance().setClipProperty(i, clipProperty);
        }

        ClipManager clipManager = ClipManager.getInstance(context);
        for (int i = 0; i < clipManager.getClipCount(); ++i) {
            // The reset is called on the CopiedClip wrapper, and that wrapper, not clipManager's
            // own clip, is what the player receives.
            VideoClip clip = new CopiedClip(clipManager.getClip(i));
            clip.getVoiceChangeInfo().reset();
            MediaPlayerWrapper.getInstance().addAudioTrack(clip);
        }
        MediaPlayerWrapper.getInstance().setVolume(0.0f);

        if (reposition)
            seekToCurrent();
    }

    public static void restoreAll(Context context) {
        restoreClips(context, true);
    }

    public static void restoreClips(Context context, boolean reposition) {
        MediaPlayerWrapper.getInstance().prepare();

        TimelineManager timelineManager = TimelineManager.getInstance(context);
        for (int i = 0; i < timelineManager.getClipCount(); ++i) {
            // Passes each clip's own property, replacing the ones with a new VoiceChangeInfo that
            // resetClips set.
            VideoClip2 clip = timelineManager.getClip(i);
            MediaPlayerWrapper.getInstance().setClipProperty(i, clip.toVideoClipProperty());
        }

        ClipManager clipManager = ClipManager.getInstance(context);
        for (int i = 0; i < clipManager.getClipCount(); ++i) {
            // Adds the ClipManager clips themselves, where resetClips added CopiedClip wrappers.
            MediaPlayerWrapper.getInstance().addAudioTrack(clipManager.getClip(i));
        }
        MediaPlayerWrapper.getInstance().setVolume(1.0f);

        if (reposition)
            seekToCurrent();
    }

    /**
     * Seeks using the position read back from the same wrapper after its clips and tracks were
     * reloaded.
     */
    private static void seekToCurrent() {
        MediaPlayerWrapper.getInstance().seekTo(-1, currentPosition(), true);
    }
}
