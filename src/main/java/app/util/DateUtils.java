/*
 * Parses a date string with a SimpleDateFormat pattern in the default locale and returns epoch
 * milliseconds.
 */
package app.util;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import strings.StringDecoder;

public class DateUtils {

    private static final String TAG = StringDecoder.decode("","");

    public static Date maxDate = new Date(Long.MAX_VALUE);

    /**
     * 以默认 Locale 按 format 解析时间字符串，返回毫秒数；空字符串返回 0。
     */
    public static long parseToMillis(String timeStr,String format){
        if (TextUtils.isEmpty(timeStr)){
            return 0;
        }

        // A new formatter is built on every call, so no SimpleDateFormat instance is shared
        // between threads.
        DateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
        Date date = new Date();
        try {
            // If parse throws, date still holds the current time from the line above, and that
            // time is what gets returned.
            date = dateFormat.parse(timeStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date==null?0:date.getTime();
    }
}
