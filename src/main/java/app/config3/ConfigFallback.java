/*
 * Derives a value from FileUtils.getPreferredDir with a StringDecoder string appended and asks
 * FileUtils2.ensureDirectory to create it before returning it; loadBaseValue returns the base
 * alone.
 */
package app.config3;

import android.content.Context;

import app.util.FileUtils;
import app.util.FileUtils2;

import strings.StringDecoder;

class ConfigFallback {

    public static String resolveValue(Context ctx) {
        String base = loadBaseValue(ctx);
        String value = base + StringDecoder.decode("", "");
        FileUtils2.ensureDirectory(value);
        return value;
    }

    public static String loadBaseValue(Context ctx) {
        return FileUtils.getPreferredDir(ctx);
    }
}
