/*
 * Holds up to three string resource ids for one history label, with 0 meaning absent, and joins
 * them with '·' as the action word, then the qualifier, then the middle part. getLabel first
 * builds the qualifier-and-middle string. appendLabel then puts the action word in front of it or,
 * with the separator off, returns that string alone.
 */
package app.history;

import android.content.Context;
import android.text.TextUtils;

import app.util.StringUtils2;

class LabelEntry {
    private final int firstResId;
    private final int secondResId;
    private final int thirdResId;
    private boolean useSeparator;

    LabelEntry(int firstResId) {
        this(firstResId, 0, true);
    }

    LabelEntry(int firstResId, int thirdResId) {
        this(firstResId, thirdResId, true);
    }

    LabelEntry(int firstResId, int secondResId, int thirdResId) {
        this(firstResId, secondResId, thirdResId, true);
    }

    LabelEntry(int firstResId, int thirdResId, boolean useSeparator) {
        this(firstResId, 0, thirdResId, useSeparator);
    }

    LabelEntry(int firstResId, int secondResId, int thirdResId, boolean useSeparator) {
        this.firstResId = firstResId;
        this.secondResId = secondResId;
        this.thirdResId = thirdResId;
        this.useSeparator = useSeparator;
    }

    /**
     * Called as appendLabel(qualifiers, actionWord). An empty action word empties the whole label,
     * and an empty qualifier string leaves only the action word.
     */
    private String appendLabel(String first, String last) {
        if (TextUtils.isEmpty(last)) {
            return "";
        }
        if (!useSeparator) {
            return first;
        }
        return TextUtils.isEmpty(first)
                ? last
                : last + "·" + first;
    }

    private String getJoined(Context context) {
        if (firstResId == 0) {
            return "";
        }
        try {
            return StringUtils2.capitalize(context.getString(firstResId));
        }
        catch (Throwable ignored) {
            return "";
        }
    }

    private String getFallback(Context context) {
        if (secondResId == 0) {
            return "";
        }
        try {
            return StringUtils2.capitalize(context.getString(secondResId));
        }
        catch (Throwable ignored) {
            return "";
        }
    }

    private String getPreferred(Context context) {
        if (thirdResId == 0) {
            return "";
        }
        try {
            return StringUtils2.capitalize(context.getString(thirdResId));
        }
        catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * With preferSpecific false the qualifier is skipped, so (delete, keyframe, pip) gives
     * delete·keyframe instead of delete·pip·keyframe.
     */
    String getLabel(Context context, boolean preferSpecific) {
        String last = preferSpecific ? getPreferred(context) : "";
        String prefix = getFallback(context);
        if (!TextUtils.isEmpty(prefix)) {
            if (!TextUtils.isEmpty(last)) {
                last = last + "·";
            }
            last = last + prefix;
        }
        return appendLabel(last, getJoined(context));
    }

    void setUseSeparator(boolean useSeparator) {
        this.useSeparator = useSeparator;
    }
}
