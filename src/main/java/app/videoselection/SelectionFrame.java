package app.videoselection;

/**
 * One frame of the strip that a selection view shows along a clip.
 */
public class SelectionFrame {
}
