/*
 * Provides null-tolerant string helpers for case-insensitive comparison, cutting text around
 * separators, taking the last URL segment and lenient integer parsing. Most return "", the input
 * or 0 instead of throwing, catching any `Throwable` along the way. Several helpers cut at
 * `lastIndexOf(...) + 1`, so when the separator is absent the index becomes 0 and the whole string
 * is kept.
 */
package app.util;

import android.text.TextUtils;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * StringUtils 扩展
 */
public class StringUtils2 {

    /**
     * Only str is lowercased, using the default locale; searchStr is matched as given. So "Hello"
     * contains "hel", but not "HEL".
     */
    public static boolean containsIgnoreCase(String str, String searchStr) {
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(searchStr)) {
            return false;
        }
        return str.toLowerCase().contains(searchStr);
    }

    /**
     * Both sides go through `toLowerEnglish`, so null and "" compare equal.
     */
    public static boolean equalsIgnoreCase(String str1, String str2) {
        return TextUtils.equals(toLowerEnglish(str1), toLowerEnglish(str2));
    }

    /**
     * The separator comes first. For ("/", "a/b/c") the last "/" is at index 3, and the result is
     * "c".
     */
    public static String substringAfterLast(String separator, String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        try {
            return str.substring(str.lastIndexOf(separator) + 1);
        } catch (Throwable e) {
            e.printStackTrace();
            return str;
        }
    }

    /**
     * For ("(", "f(x)", ")"), openIndex is 2 and closeIndex is 3, giving "x". If close is absent
     * or comes before the open cut, the rest of the string after open is returned.
     */
    public static String substringBetween(String open, String str, String close) {
        try {
            if (TextUtils.isEmpty(str)) {
                return "";
            } else if (TextUtils.isEmpty(close)) {
                return str.substring(str.lastIndexOf(open) + 1);
            }
            int openIndex = str.lastIndexOf(open) + 1;
            int closeIndex = str.lastIndexOf(close);
            if (openIndex != -1 && (closeIndex == -1 || openIndex > closeIndex)) {
                return str.substring(openIndex);
            }
            return str.substring(openIndex, closeIndex);
        } catch (Throwable e) {
            e.printStackTrace();
            return str;
        }
    }

    /**
     * Truncates the between-result to at most max characters. A negative max throws, and the whole
     * substring is returned instead.
     */
    public static String substringBetweenMax(String open, String str, String close, int max) {
        String substr = substringBetween(open, str, close);
        try {
            return substr.substring(0, Math.min(substr.length(), max));
        } catch (Throwable e) {
            e.printStackTrace();
            return substr;
        }
    }

    public static String lastPathSegment(String url) {
        return lastPathSegment(url, "");
    }

    public static String lastPathSegment(String url, String def) {
        if (url == null) {
            return def;
        }
        int lastSlash = Math.max(url.lastIndexOf('/'), url.lastIndexOf(':'));
        int start;
        String lastSegment = null;
        if (lastSlash >= 0) {
            start = lastSlash + 1;
            int end = url.lastIndexOf('?');
            if (end > start) {
                lastSegment = url.substring(start, end);
            } else {
                lastSegment = url.substring(start);
            }
        }
        if (!TextUtils.isEmpty(lastSegment)) {
            def = lastSegment;
        }
        return def;
    }

    /**
     * Falls back to a US integer-only `NumberFormat` on the trimmed text, which accepts "1,234" as
     * 1234 and reads the leading digits of "12abc" as 12. Null or text with no leading number
     * gives 0.
     */
    public static int parseIntSafe(String number) {
        try {
            return Integer.parseInt(number);
        } catch (Throwable ignored) {

        }
        NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
        numberFormat.setParseIntegerOnly(true);
        try {
            return numberFormat.parse(number.trim()).intValue();
        } catch (Throwable ignored) {

        }
        return 0;
    }

    /**
     * The fixed English locale keeps results independent of the device locale, for example Turkish
     * dotted and dotless i.
     */
    public static String toLowerEnglish(String str) {
        return TextUtils.isEmpty(str) ? "" : str.toLowerCase(Locale.ENGLISH);
    }

    public static String toUpperSafe(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        try {
            return str.toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * "hELLO" becomes "Hello": the first character is uppercased and the rest lowercased, both
     * with the default locale.
     */
    public static String capitalize(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        try {
            return str.substring(0, 1).toUpperCase() + str.substring(1, str.length()).toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

}
