/*
 * Static logging entry points whose bodies are empty, so every call, with or without a tag, does
 * nothing.
 */
package app.image;

import strings.StringDecoder;

public class GlLog {
    private static final String TAG = StringDecoder.decode("", "");

    public static void logMessage(String message) {

    }

    public static void logMessageWithTag(String tag, String message) {

    }

    public static void logError(String error) {

    }

    public static void logErrorWithTag(String tag, String error) {

    }


}
