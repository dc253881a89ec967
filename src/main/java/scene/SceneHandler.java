package scene;

import android.app.Activity;

/**
 * Opens the link of a video tool page's scene.
 */
public interface SceneHandler {
    void open(Activity activity, String link);
}
