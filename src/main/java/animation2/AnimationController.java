/*
 * Minimal control for an animation: attach a listener, start with a duration, cancel.
 */
package animation2;

public interface AnimationController {

    void setListener(AnimationCallback listener);

    void cancel();

    void start(long duration);
}
