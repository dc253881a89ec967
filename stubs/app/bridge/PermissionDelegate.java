// Stand-in for the tracking plugin's host interface (the plugin's engine side is not rebuilt):
// what the app answers when the plugin asks about a premium key.
package app.bridge;

import android.content.Context;

public interface PermissionDelegate {
    boolean isEnabled();

    String fetchValue(Context context, String key);

    boolean isGranted(Context context, String key);

    void onRequest(Context context, String key);
}
