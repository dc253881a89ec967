/*
 * Wraps one EditablePlayer for audio preview: sources are added by index, playback is driven
 * through prepare, resume, pause, seekTo and stop, and release ends its use. The properties map
 * keeps the property last given for each index so setVolume can rewrite every one and resend it;
 * release clears the map and drops the listener.
 */
package audio;

import com.jalralin.instashot.player.AudioClipProperty;
import com.jalralin.instashot.player.EditablePlayer;
import com.jalralin.instashot.player.VideoPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * Audio-only preview player on the video engine's player: one audio source per index, with the
 * property it was given, so a volume change is handed to every source. The engine's completion
 * state (4) is passed on to the listener.
 */
public class AudioPlayer implements VideoPlayer.ClipListener {
    private static final int STATE_COMPLETED = 4;
    private final EditablePlayer player = new EditablePlayer(0, null, false);
    /**
     * Keyed by source index; a later addClip or replaceClip on the same index overwrites the
     * stored property.
     */
    private final Map<Integer, AudioClipProperty> properties = new HashMap<>();
    private Listener listener;

    public AudioPlayer() {
        player.setClipListener(this);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void prepare() {
        player.prepare();
    }

    public void addClip(int index, String path, AudioClipProperty property) {
        properties.put(index, property);
        player.setAudioSource(index, path, property);
    }

    public void replaceClip(int index, int clipIndex, AudioClipProperty property) {
        properties.put(index, property);
        player.updateAudioClip(index, clipIndex, property);
    }

    public void setVolume(float volume) {
        for (Map.Entry<Integer, AudioClipProperty> entry : properties.entrySet()) {
            entry.getValue().volume = volume;
            // The volume is changed on the stored property object itself and then resent with clip
            // index 0 for each source.
            player.updateAudioClip(entry.getKey(), 0, entry.getValue());
        }
    }

    public void seekTo(long position) {
        player.seekClip(-1, position, true);
    }

    public long getPosition() {
        return player.getCurrentPosition();
    }

    public void resume() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public void stop() {
        player.stop();
    }

    public void release() {
        player.release();
        // With the map cleared, a later setVolume loops over nothing and sends no update.
        properties.clear();
        listener = null;
    }

    @Override
    public void onClipEvent(int reason, int index) {
        // Any other event reason is ignored, as is completion when no listener is set.
        if (reason == STATE_COMPLETED && listener != null) {
            listener.onPlaybackCompletion();
        }
    }

    public interface Listener {
        void onPlaybackCompletion();
    }
}
