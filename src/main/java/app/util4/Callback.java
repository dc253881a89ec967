/*
 * Declares two no-argument hooks, onBegin and onEnd, returning nothing.
 */
package app.util4;

public interface Callback {
    void onBegin();
    void onEnd();
}
