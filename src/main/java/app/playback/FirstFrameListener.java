/*
 * Optional callback, a no-op by default, run when a first valid frame renders.
 */
package app.playback;

public interface FirstFrameListener {
    default void onRenderedFirstFrame() {
    }
}
