/*
 * Loads Typefaces by name and caches them in a static Hashtable, so each font is created once per
 * process. The name is tried as a file path first when FileUtils2.fileExists accepts it, and then
 * as an asset path. A font that fails both ways is not cached and returns null, so later calls try
 * to load it again.
 */
package app.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class FontCache {
    private static final Hashtable<String, Typeface> typefaceCache = new Hashtable();

    private static Typeface loadAssetTypeface(Context context, String path) {
        try {
            // Catching Throwable turns any load failure into null, which getTypeface treats as
            // "try the next source".
            return Typeface.createFromAsset(context.getAssets(), path);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Typeface loadFileTypeface(String path) {
        try {
            return Typeface.createFromFile(path);
        } catch(Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Typeface getTypeface(Context context, String font) {
        Typeface typeface;
        // The check outside the lock skips locking once a font is cached, and the check inside
        // stops two threads from loading the same font.
        if (!typefaceCache.containsKey(font)) {
            synchronized (typefaceCache) {
                if (!typefaceCache.containsKey(font)) {
                    typeface = null;
                    if (FileUtils2.fileExists(font)) {
                        typeface = loadFileTypeface(font);
                    }
                    // Also reached when the file exists but fails to load.
                    if (typeface == null) {
                        typeface = loadAssetTypeface(context, font);
                    }

                    if (typeface != null) {
                        typefaceCache.put(font, typeface);
                    }
                }
            }
        }
        typeface = typefaceCache.get(font);
        return typeface;
    }
}
