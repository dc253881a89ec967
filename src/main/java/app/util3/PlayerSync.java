/*
 * Static helpers that rebuild the shared MediaPlayerWrapper's clip state from the clips held by
 * MediaClipManager and ClipManager for a context. One path clears voice effects and reloads every
 * video clip with a fresh VoiceChangeInfo at volume 0. The other clears edits and reloads the
 * clips as stored at volume 1. Both walk the video clips by index, then re-add each audio clip,
 * and can finish with a seek to the total duration.
 */
package app.util3;

import android.content.Context;

import com.jalralin.instashot.common.ClipManager;
import com.jalralin.instashot.common.CopiedClip;
import com.jalralin.instashot.common.ClipCopy;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.player.VoiceChangeInfo;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.mvp.presenter.MediaPlayerWrapper;

public class PlayerSync {
    private static long getTotalDuration() {
        return MediaPlayerWrapper.getInstance().getTotalDuration();
    }

    public static void resetVoiceEffects(Context context) {
        resetVoiceEffectsWith(context, true);
    }

    /**
     * The init flag only decides whether the player is seeked at the end; the clip and volume
     * updates happen either way. Index i is used as the player's clip index, so the player's clip
     * order follows MediaClipManager's order.
     */
    public static void resetVoiceEffectsWith(Context context, boolean init) {
        MediaPlayerWrapper.getInstance().clearVoiceEffects();
        MediaClipManager clipManager = MediaClipManager.getInstance(context);
        for (int i = 0; i < clipManager.getClipCount(); i++) {
            VideoClip clipSnapshot = clipManager.getClipAt(i);
            VideoClipProperty property = clipSnapshot.toClipProperty();
            // The property built from the stored clip gets a new VoiceChangeInfo before it is
            // handed to the player, so the player receives neutral voice settings for every video
            // clip.
            property.voiceChangeInfo = new VoiceChangeInfo();
            MediaPlayerWrapper.getInstance().setClipProperty(i, property);
        }
        ClipManager aliseAudioClipManager = ClipManager.getInstance(context);
        for (int i = 0; i < aliseAudioClipManager.getClipCount(); i++) {
            CopiedClip clipSnapshot = aliseAudioClipManager.getClip(i);
            VideoClip audioClip = new ClipCopy(clipSnapshot);
            // Reset is applied to the VideoClip made from the snapshot, not to the snapshot
            // itself.
            audioClip.getVoiceChangeInfo().reset();
            // Audio clips are added one at a time after the clear, so they reach the player in
            // ClipManager's order.
            MediaPlayerWrapper.getInstance().addAudioClip(audioClip);
        }
        // Volume 0 here against 1 in restoreEditsWith is the only volume difference between the
        // two paths.
        MediaPlayerWrapper.getInstance().setVolume(0);
        if (init) {
            seekPlayer();
        }
    }

    public static void restoreEdits(Context context) {
        restoreEditsWith(context, true);
    }

    public static void restoreEditsWith(Context context, boolean init) {
        // Same shape as resetVoiceEffectsWith, but each video clip's own property and each stored
        // audio clip go to the player unchanged, so their saved voice settings come back.
        MediaPlayerWrapper.getInstance().clearEdits();
        MediaClipManager clipManager = MediaClipManager.getInstance(context);
        for (int i = 0; i < clipManager.getClipCount(); i++) {
            VideoClip clipSnapshot = clipManager.getClipAt(i);
            MediaPlayerWrapper.getInstance().setClipProperty(i, clipSnapshot.toClipProperty());
        }
        ClipManager aliseAudioClipManager = ClipManager.getInstance(context);
        for (int i = 0; i < aliseAudioClipManager.getClipCount(); i++) {
            CopiedClip clipSnapshot = aliseAudioClipManager.getClip(i);
            MediaPlayerWrapper.getInstance().addAudioClip(clipSnapshot);
        }
        MediaPlayerWrapper.getInstance().setVolume(1f);
        if (init) {
            seekPlayer();
        }
    }

    private static void seekPlayer() {
        // Seeks to the total duration, the end of the timeline, with -1 as the first argument and
        // true as the third.
        MediaPlayerWrapper.getInstance().seekTo(-1, getTotalDuration(), true);
    }
}
