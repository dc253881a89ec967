/*
 * Builds a label from up to three string resources, where an id of 0 means absent and each string
 * found is capitalized. buildText joins the first text (only when asked) with the second, then
 * joins that result with the third through joinWithSeparator; setUseSeparator changes that last
 * join.
 */
package app.editor.playback;

import android.content.Context;
import android.text.TextUtils;

import app.util.TextUtil;
import strings.StringDecoder;

class ResourceTextBuilder {

    private final int firstResId;
    private final int secondResId;
    private final int thirdResId;
    private boolean useSeparator;

    /**
     * Constructor arguments start with the third id, then the second, then the first. The shorter
     * forms set the missing ids to 0 and turn the separator on.
     */
    ResourceTextBuilder(int thirdResId) {
        this(thirdResId, 0, true);
    }

    ResourceTextBuilder(int thirdResId, int firstResId) {
        this(thirdResId, firstResId, true);
    }

    ResourceTextBuilder(int thirdResId, int secondResId, int firstResId) {
        this(thirdResId, secondResId, firstResId, true);
    }

    ResourceTextBuilder(int thirdResId, int secondResId, int firstResId, boolean useSeparator) {
        this.firstResId = firstResId;
        this.secondResId = secondResId;
        this.thirdResId = thirdResId;
        this.useSeparator = useSeparator;
    }

    ResourceTextBuilder(int thirdResId, int firstResId, boolean useSeparator) {
        this(thirdResId, 0, firstResId, useSeparator);
    }

    /**
     * Returns an empty string whenever tail is empty, even when head is not. With the separator
     * off it returns head alone and drops tail; otherwise an empty head gives tail.
     */
    private String joinWithSeparator(String head, String tail) {
        if (TextUtils.isEmpty(tail)) {
            return "";
        }
        if (!this.useSeparator) {
            return head;
        }
        if (TextUtils.isEmpty(head)) {
            return tail;
        }
        return head + StringDecoder.decode("", "") + tail;
    }

    private String thirdText(Context context) {
        if (thirdResId == 0) {
            return "";
        }
        // A failed lookup or capitalize yields an empty string instead of an exception.
        try {
            return TextUtil.capitalize(context.getString(thirdResId));
        } catch (Throwable e) {
            return "";
        }
    }

    private String secondText(Context context) {
        if (secondResId == 0) {
            return "";
        }
        try {
            return TextUtil.capitalize(context.getString(secondResId));
        } catch (Throwable e) {
            return "";
        }
    }

    private String firstText(Context context) {
        if (firstResId == 0) {
            return "";
        }
        try {
            return TextUtil.capitalize(context.getString(firstResId));
        } catch (Throwable e) {
            return "";
        }
    }

    String buildText(Context context, boolean showFirst) {
        String str = "";
        // With all three texts present and showFirst set, the result is first, separator, second,
        // separator, third; with showFirst false, it starts at second.
        String firstText = showFirst ? firstText(context) : str;
        String secondText = secondText(context);
        if (!TextUtils.isEmpty(secondText)) {
            if (!TextUtils.isEmpty(firstText)) {
                firstText = firstText + StringDecoder.decode("", "") + secondText;
            } else {
                firstText = secondText;
            }
        }
        return joinWithSeparator(firstText, thirdText(context));
    }

    void setUseSeparator(boolean useSeparator) {
        this.useSeparator = useSeparator;
    }
}
