package graphicsstate;

/**
 * Marks a presenter that registers with ColorInfoLoader for the colour list; no callback is called on it yet.
 */
public interface GraphicsStateListener {
}
