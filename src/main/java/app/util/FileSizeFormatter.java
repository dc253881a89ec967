/*
 * Turns a byte count into a number string, a unit suffix and, optionally, a rounded byte value.
 * formatSize does the scaling and picks a format pattern and rounding factor from the flags and
 * the scaled magnitude. formatFileSize joins number and unit with a pattern, and for right-to-left
 * locales it wraps the text so it displays in the right order. The locale comes from the context's
 * configuration, falling back to the system locale.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.LocaleList;
import android.text.BidiFormatter;
import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

import strings.StringDecoder;

public class FileSizeFormatter {
	private static String wrapForLocale(Context context, String s) {
		if (TextUtils.getLayoutDirectionFromLocale(getLocale(context)) == View.LAYOUT_DIRECTION_RTL) {
			return BidiFormatter.getInstance(true).unicodeWrap(s);
		}
		return s;
	}

	// flags: 1 = one decimal, 2 = round, 8 = 1024-based units, 0x10 = strip trailing zeros
	public static FormattedSize formatSize(Resources res, long size, int flags) {
		String number;
		String suffix = StringDecoder.decode("", "");

		final boolean isNegative = (size < 0);

		// The sign is dropped while scaling and restored afterwards, so a negative size gets the
		// same unit as its magnitude.
		float result = isNegative ? -size : size;
		long mult = 1L;
		int threshold = ((flags & 8) != 0) ? 1024 : 1000;

		// Each step moves to the next unit once the value exceeds 900, not 1000, so 950 bytes
		// shows as 0.95 of the next unit, and five steps cap the unit. For example, 1,500,000 with
		// base 1000 becomes 1500 and then 1.5, with mult at 1,000,000.
		if (result > 900) {
			suffix = StringDecoder.decode("", "");
			mult *= threshold;
			result /= threshold;
		}
		if (result > 900) {
			suffix = StringDecoder.decode("", "");
			mult *= threshold;
			result /= threshold;
		}
		if (result > 900) {
			suffix = StringDecoder.decode("", "");
			mult *= threshold;
			result /= threshold;
		}
		if (result > 900) {
			suffix = StringDecoder.decode("", "");
			mult *= threshold;
			result /= threshold;
		}
		if (result > 900) {
			suffix = StringDecoder.decode("", "");
			mult *= threshold;
			result /= threshold;
		}

		long upperSize;
		int round;
		String format;

		// round is the factor used later to rebuild the byte count. It is 1 for plain bytes or for
		// values of 100 and up, and 100 for values below 1. Between 1 and 100 it depends on flag
		// 1.
		if (mult == 1 || result >= 100) {
			format = StringDecoder.decode("", "");
			round = 1;
		} else if (result < 1) {
			format = StringDecoder.decode("", "");
			round = 100;
		} else if (result < 10) {
			if ((flags & 1) != 0) {
				format = StringDecoder.decode("", "");
				round = 10;
			} else {
				format = StringDecoder.decode("", "");
				round = 100;
			}
		} else {
			if ((flags & 1) != 0) {
				format = StringDecoder.decode("", "");
				round = 1;
			} else {
				format = StringDecoder.decode("", "");
				round = 100;
			}
		}

		if (isNegative) {
			result = -result;
		}

		if ((flags & 2) != 0) {
			result = Math.round(result);
		}

		number = String.format(format, result);
		if((flags & 2) != 0) {
			// Rebuilds the rounded size in bytes: for 1.5 with mult 1,000,000 and flag 2, result
			// is first rounded to 2, then 200 * 1,000,000 / 100 gives 2,000,000.
			upperSize = Math.round(result * round) * mult / round;
		}
		else{
			upperSize = 0;
		}

		if((flags & 0x10) != 0){
			number = cleanNumber(number);
		}
		return new FormattedSize(number, suffix, upperSize);
	}

	public static String formatFileSize(Context context, long size, int flags) {
		if(context == null) return "";

		FormattedSize formatted = formatSize(context.getResources(), size, flags);

		String result = String.format(StringDecoder.decode("", ""), formatted.number, formatted.unit);

		return wrapForLocale(context, result);
	}

	private static Locale getLocale(Context context) {
		Locale locale = Resources.getSystem().getConfiguration().locale;
		LocaleList localeList = context.getResources().getConfiguration().getLocales();
		if(localeList != null && localeList.size() > 0) {
			locale = localeList.get(0);
		}
		return locale;
	}

	private static String cleanNumber(String source) {
		try{
			// The replacements run only when the marker appears after the first character. Any
			// error leaves the string unchanged.
			if(source.indexOf(StringDecoder.decode("", "")) > 0){
				source = source.replaceAll(StringDecoder.decode("", ""), "");
				source = source.replaceAll(StringDecoder.decode("", ""), "");
			}
		} catch(Throwable e) {
			e.printStackTrace();
		}
		return source;
	}

	public static class FormattedSize {
		public final String number;
		public final String unit;
		/**
		 * Holds upperSize, which is 0 unless the rounding flag was set.
		 */
		public final long bytes;

		public FormattedSize(String number, String unit, long bytes) {
			this.number = number;
			this.unit = unit;
			this.bytes = bytes;
		}
	}
}
