/*
 * Callback that receives one selected path string.
 */
package app.wall;

public interface PathCallback {
    void onPathSelected(String path);
}
