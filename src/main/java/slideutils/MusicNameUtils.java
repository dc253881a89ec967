package slideutils;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Tells a music picked from the device, named after its file, from an online one.
 */
public class MusicNameUtils {
    private static final String[] AUDIO_EXTENSIONS = {".mp3", ".m4a", ".aac", ".wav", ".ogg", ".flac", ".amr", ".opus"};

    public static boolean isLocalMusic(String musicName) {
        if (TextUtils.isEmpty(musicName)) {
            return false;
        }
        String name = musicName.toLowerCase(Locale.ENGLISH);
        for (String extension : AUDIO_EXTENSIONS) {
            if (name.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }
}
