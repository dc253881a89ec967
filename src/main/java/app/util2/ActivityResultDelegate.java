package app.util2;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The result helper the tool screens use: keeps the source id and path and the shared bitmap, and
 * drops its pending work on each result and on release.
 */
public class ActivityResultDelegate extends ActivityResultHelper {

    public ActivityResultDelegate(AppCompatActivity activity, Callback callback, String sourceId, String sourcePath) {
        super(activity, callback, sourceId, sourcePath);
    }
}
