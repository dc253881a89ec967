/*
 * Reports whether the shared audio clip manager for this context holds at least one item.
 */
package app.util2;

import android.content.Context;

import com.jalralin.instashot.common.AudioClipManager;

public class ClipCountChecker {
    public static boolean hasClips(Context context) {
        return AudioClipManager.getInstance(context).getItemCount() > 0;
    }
}
