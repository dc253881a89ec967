package app.util2;

import android.content.Context;

import com.jalralin.instashot.common.ClipManager2;

public class ClipCountChecker {
    public static boolean hasClips(Context context) {
        return ClipManager2.getInstance(context).getItemCount() > 0;
    }
}
