/*
 * Loads typefaces by path, first from the file system when FileUtils2 reports the file exists and
 * then from the app's assets, caching each one that loads in a shared Hashtable so later calls
 * return that same instance.
 */
package app.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

import strings.StringDecoder;

public class TypefaceLoader {
    private static final String logTag = StringDecoder.decode("", "");
    private final static Hashtable<String, Typeface> typefaceCache = new Hashtable<String, Typeface>();

    private static Typeface loadFromAsset(Context ctx, String fontRelativePath) {
        Typeface typeface = null;
        try {
            typeface = Typeface.createFromAsset(ctx.getAssets(), fontRelativePath);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return typeface;
    }

    private static Typeface loadFromFile(String fontFilePath) {
        Typeface typeface = null;
        try {
            typeface = Typeface.createFromFile(fontFilePath);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return typeface;
    }

    public static Typeface getTypeface(Context ctx, String fontRelativePath) {
        Typeface typeface = null;
        // The unlocked check skips locking once a path is cached, and the second check under the
        // lock stops two threads loading the same path; a null path throws here because Hashtable
        // rejects null keys.
        if (!typefaceCache.containsKey(fontRelativePath)) {
            synchronized (typefaceCache) {
                if (!typefaceCache.containsKey(fontRelativePath)) {
                    // firstly, try load font from local file
                    if (FileUtils2.fileExists(fontRelativePath)) {
                        typeface = loadFromFile(fontRelativePath);
                    }
                    // then, try load font from the apk internal asset folder
                    if (typeface == null) {
                        typeface = loadFromAsset(ctx, fontRelativePath);
                    }
                    // if font is valid, cache it in the hashtable
                    if (typeface != null) {
                        // Failed loads are never stored, as Hashtable rejects null values, so a
                        // missing font is retried on every call and the final get returns null.
                        typefaceCache.put(fontRelativePath, typeface);
                    }
                }
            }
        }
        return typefaceCache.get(fontRelativePath);
    }
}
