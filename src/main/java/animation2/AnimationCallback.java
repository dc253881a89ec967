/*
 * Listener contract for one animation run: a start call, progress updates, then an end call.
 */
package animation2;

public interface AnimationCallback {

    void onStart();

    void onProgress(float progress);

    void onEnd();
}
