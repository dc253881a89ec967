package delegate;

/**
 * The editing presenter as its playback delegates see it: where the player is sent after a clip
 * change, and how the change is saved.
 */
public interface PlaybackView {

    void seekPlayerTo(long position);

    void onDataChanged();
}
