/*
 * Replaces the scheme and host of a URL with those in format, returning url unchanged when format
 * is empty or an error is thrown.
 */
package com.jalralin.baseutils.network.retrofit;

import android.text.TextUtils;

public class UrlReplacer {
    public static String replaceHost(String url, String format) {
        if (TextUtils.isEmpty(format)) return url;
        try {
            StringBuilder builder = new StringBuilder();
            String[] target = TextUtils.split(url, "//");
            String[] replacements = TextUtils.split(format, "//");
            if (target.length > 1) {
                // A format without "//", such as "b.com", keeps the original scheme and only
                // replaces the host.
                if (replacements.length > 0 && format.contains("//")) {
                    target[0] = replacements[0];
                }
                target[1] = replaceSegment(target[1], replacements);
            }
            // Rejoins the pieces, "//" after the scheme and between later pieces.
            for (int i = 0; i < target.length; i += 1) {
                builder.append(target[i]);
                builder.append(i == 0 || i != target.length - 1 ? "//" : "");
            }
            return builder.toString();
        } catch (Throwable e) {
            e.printStackTrace();
            return url;
        }
    }

    private static String replaceSegment(String original, String[] segments) {
        // Text up to the first "/" is the host; a URL with no path after the host is returned
        // unchanged.
        int index = original.indexOf("/");
        return index != -1 ?
                original.replace(original.substring(0, index), segments.length > 1 ? segments[1] : segments[0]) :
                original;
    }
}
