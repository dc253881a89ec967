package callbacks;

/**
 * Told the new size, as {width, height}, when the view that a presenter draws into changes size.
 */
public interface PlaybackListener extends listeners.PlaybackListener {

    void onSizeChanged(int[] size);
}
