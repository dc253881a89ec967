/*
 * Reports whether the shared PipClipManager instance for the given context holds at least one
 * clip.
 */
package app.util3;

import android.content.Context;

import com.jalralin.instashot.common.PipClipManager;

public class ClipChecker {

    public static boolean hasAnyClip(Context context) {
        return PipClipManager.getInstance(context).getClipCount() > 0;
    }
}
