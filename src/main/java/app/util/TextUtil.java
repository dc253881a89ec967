/*
 * Null-tolerant string helpers for case handling, substring extraction around markers, URL file
 * names and lenient integer parsing. Empty or null input gives empty strings or defaults, and the
 * helpers that use try/catch print the exception and return a fallback instead of throwing.
 */
package app.util;

import android.text.TextUtils;

import java.text.NumberFormat;
import java.util.Locale;

import strings.StringDecoder;

public class TextUtil
{
    public static final String EMPTY = StringDecoder.decode("", "");

    // ----------------------------------------------------------------

    public static boolean containsIgnoreCase(String str, String searchStr)
    {
        // False when either string is null or empty. Only str is lowercased, using the default
        // locale.
        return !TextUtils.isEmpty(str) && !TextUtils.isEmpty(searchStr) && str.toLowerCase().contains(searchStr);
    }

    // ----------------------------------------------------------------

    public static boolean equalsIgnoreCase(String str1, String str2)
    {
        // Both sides are lowercased with the English locale, and null or empty becomes "", so null
        // and "" compare equal.
        return TextUtils.equals(toLowerCaseSafe(str1), toLowerCaseSafe(str2));
    }

    // ----------------------------------------------------------------

    public static String substringAfterLast(String match, String str)
    {
        if (TextUtils.isEmpty(str))
        {
            return "";
        }
        try
        {
            int lastIndexOfMatch = str.lastIndexOf(match);
            // For a one-char match this gives the text after its last occurrence, for example
            // ("/", "a/b/c") gives "c". No match gives -1+1=0, so the whole string.
            return str.substring(lastIndexOfMatch + 1);
        }
        catch (Throwable tr)
        {
            tr.printStackTrace();
        }
        return str;
    }

    // ----------------------------------------------------------------

    public static String substringBetween(String from, String str, String to)
    {
        String result = "";
        try
        {
            if (TextUtils.isEmpty(str))
            {
                result = "";
            }
            else if (TextUtils.isEmpty(to))
            {
                // With no "to", the result is everything after the last "from".
                int indexStart = str.lastIndexOf(from) + 1;
                result = str.substring(indexStart);
            }
            else
            {
                int indexStart = str.lastIndexOf(from) + 1;
                int indexEnd = str.lastIndexOf(to);

                // If "to" is missing or comes before the start, the rest of the string is taken.
                if (indexStart != -1 && (indexEnd == -1 || indexStart > indexEnd))
                {
                    result = str.substring(indexStart);
                }
                else
                {
                    // For example from "(", str "f(x)", to ")": the start is 2 and the end is 3,
                    // giving "x".
                    result = str.substring(indexStart, indexEnd);
                }
            }
        }
        catch (Throwable tr)
        {
            tr.printStackTrace();
            // Any exception makes the whole input string the result.
            result = str;
        }
        return result;
    }

    // ----------------------------------------------------------------

    public static String substringBetweenTruncated(String from, String str, String to, int maxSize)
    {
        String result = substringBetween(from, str, to);
        try
        {
            // A negative maxSize throws, and the untruncated result is kept.
            result = result.substring(0, Math.min(result.length(), maxSize));
        }
        catch (Throwable tr)
        {
            tr.printStackTrace();
        }
        return result;
    }

    // ----------------------------------------------------------------

    public static String getUrlFileName(String url)
    {
        return getUrlFileNameOrDefault(url, "");
    }

    // ----------------------------------------------------------------

    public static String getUrlFileNameOrDefault(String url, String defValue)
    {
        if (url == null)
        {
            return defValue;
        }
        int index = Math.max(url.lastIndexOf('/'),url.lastIndexOf(':'));
        String fileName = null;
        if (index >= 0)
        {
            int indexParam = url.lastIndexOf('?');
            if (indexParam > (index + 1))
            {
                fileName = url.substring(index + 1,indexParam);
            }
            else
            {
                fileName = url.substring(index + 1);
            }
        }
        return !TextUtils.isEmpty(fileName) ? fileName : defValue;
    }

    // ----------------------------------------------------------------

    public static int parseIntSafe(String str)
    {
        try
        {
            return Integer.parseInt(str);
        }
        catch (Throwable tr)
        {
            // The fallback parses with US grouping and integer-only mode: "1,234" gives 1234 and "
            // 12abc" gives 12. Null or unparseable text gives 0.
            NumberFormat nf = NumberFormat.getInstance(Locale.US);
            nf.setParseIntegerOnly(true);
            try
            {
                Number num = nf.parse(str.trim());
                return num.intValue();
            }
            catch (Throwable trr)
            {
                return 0;
            }
        }
    }

    public static String toLowerCaseSafe(String str)
    {
        // The English locale keeps the result the same whatever the device language is.
        return TextUtils.isEmpty(str) ? "" : str.toLowerCase(Locale.ENGLISH);
    }

    public static String toUpperCaseSafe(String str)
    {
        if (TextUtils.isEmpty(str))
            return "";
        try
        {
            return str.toUpperCase();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }
    }

    public static String capitalize(String p_str)
    {
        if (TextUtils.isEmpty(p_str))
            return "";
        try
        {
            // The first char is uppercased and the rest lowercased, so "hELLO" gives "Hello". Both
            // use the default locale.
            return p_str.substring(0, 1).toUpperCase()
                    + p_str.substring(1, p_str.length()).toLowerCase();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }
    }

    // ----------------------------------------------------------------
}
