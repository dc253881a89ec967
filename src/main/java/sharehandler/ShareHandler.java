package sharehandler;

import android.app.Activity;

/**
 * Shares a saved file from a result page.
 */
public interface ShareHandler {
    void handleFile(Activity activity, String path);
}
