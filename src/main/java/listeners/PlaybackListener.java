package listeners;

/**
 * A presenter registered with a material repository while its list is on screen.
 */
public interface PlaybackListener {
}
