/*
 * Turns stored setting keys into display text. Each method treats a null or empty key as no
 * selection and returns an empty string. Otherwise it compares the key case-insensitively with
 * decoded constants in order and returns the text for the first match. Three methods map keys to
 * string resources through the given Context; getLabelFromArray picks from an array the caller
 * supplies. Unmatched keys also give an empty string, so callers never receive null.
 */
package app.ui3;

import android.content.Context;
import android.text.TextUtils;

import strings.StringDecoder;
import slideshow.videomaker.music.photoslideshow.R;

public class LabelResolver
{

    /**
     * Four aspect keys map to resources; a key that matches the third comparison, in any letter
     * case, returns the R.string.hm text.
     */
    public static String getAspectLabel(Context context, String param)
    {
        // TextUtils.isEmpty is true for null as well as empty, so equalsIgnoreCase below is never
        // called on null.
        if (!TextUtils.isEmpty(param))
        {
            int resId;
            // The comparisons run top to bottom, so if two constants decode alike, the earlier
            // branch wins.
            if (param.equalsIgnoreCase(StringDecoder.decode("", "")))
            {
                resId = R.string.c6;
            }else if (param.equalsIgnoreCase(StringDecoder.decode("", "")))
            {
                resId = R.string.c5;
            }else if (param.equalsIgnoreCase(StringDecoder.decode("", "")))
            {
                resId = R.string.hm;
            }else if (param.equalsIgnoreCase(StringDecoder.decode("", "")))
            {
                resId = R.string.c4;
            }else
            {
                return "";
            }
            // The resource is read only after a match, so context is not used for unknown keys.
            return context.getString(resId);
        }
        return "";
    }


    /**
     * Eight filter keys. R.string.hm is also the third aspect label, so two different settings can
     * show the same text.
     */
    public static String getFilterLabel(Context context, String param)
    {
        if (!TextUtils.isEmpty(param))
        {
            int resId;
            if (param.equalsIgnoreCase(StringDecoder.decode("", "")))
            {
                resId = R.string.hq;
            }
            else if (param.equalsIgnoreCase(StringDecoder.decode("", "")))
            {
                resId = R.string.hr;
            }
            else if (param.equalsIgnoreCase(StringDecoder.decode("", "")))
            {
                resId = R.string.hs;
            }
            else if (param.equalsIgnoreCase(StringDecoder.decode("", "")))
            {
                resId = R.string.hm;
            }
            else if (param.equalsIgnoreCase(StringDecoder.decode("", "")))
            {
                resId = R.string.hp;
            }
            else if (param.equalsIgnoreCase(StringDecoder.decode("", "")))
            {
                resId = R.string.ht;
            }
            else if (param.equalsIgnoreCase(StringDecoder.decode("", "")))
            {
                resId = R.string.ho;
            }
            else if (param.equalsIgnoreCase(StringDecoder.decode("", "")))
            {
                resId = R.string.h_;
            }
            else
            {
                return "";
            }
            return context.getString(resId);
        }
        return "";
    }


    /**
     * Twelve transition keys; R.string.h_ is shared with the last filter key.
     */
    public static String getTransitionLabel(Context context, String autoSelectTransition)
    {
        if (!TextUtils.isEmpty(autoSelectTransition))
        {
            int resId;
            if (autoSelectTransition.equalsIgnoreCase(StringDecoder.decode("", "")))
            {
                resId = R.string.nn;
            }
            else if (autoSelectTransition.equalsIgnoreCase(StringDecoder.decode("", "")))
            {
                resId = R.string.nc;
            }
            else if (autoSelectTransition.equalsIgnoreCase(StringDecoder.decode("", "")))
            {
                resId = R.string.nh;
            }
            else if (autoSelectTransition.equalsIgnoreCase(StringDecoder.decode("", "")))
            {
                resId = R.string.nm;
            }
            else if (autoSelectTransition.equalsIgnoreCase(StringDecoder.decode("", "")))
            {
                resId = R.string.nk;
            }
            else if (autoSelectTransition.equalsIgnoreCase(StringDecoder.decode("", "")))
            {
                resId = R.string.nf;
            }
            else if (autoSelectTransition.equalsIgnoreCase(StringDecoder.decode("", "")))
            {
                resId = R.string.nl;
            }
            else if (autoSelectTransition.equalsIgnoreCase(StringDecoder.decode("", "")))
            {
                resId = R.string.ne;
            }
            else if (autoSelectTransition.equalsIgnoreCase(StringDecoder.decode("", "")))
            {
                resId = R.string.no;
            }
            else if (autoSelectTransition.equalsIgnoreCase(StringDecoder.decode("", "")))
            {
                resId = R.string.ni;
            }
            else if (autoSelectTransition.equalsIgnoreCase(StringDecoder.decode("", "")))
            {
                resId = R.string.nd;
            }
            else if (autoSelectTransition.equalsIgnoreCase(StringDecoder.decode("", "")))
            {
                resId = R.string.h_;
            }
            else
            {
                return "";
            }
            return context.getString(resId);
        }
        return "";
    }

    /**
     * labels is read only on a match. A key that matches the k-th of the first five comparisons
     * returns labels[k-1], so the array needs at least k entries, and five to cover all of them.
     * The sixth key gives the R.string.cl resource instead.
     */
    public static String getLabelFromArray(Context context, String autoSelectTransition, String[] labels)
    {
        if (TextUtils.isEmpty(autoSelectTransition))
        {
            return "";
        }
        if (autoSelectTransition.equalsIgnoreCase(StringDecoder.decode("", "")))
        {
            return labels[0];
        }else if (autoSelectTransition.equalsIgnoreCase(StringDecoder.decode("", "")))
        {
            return labels[1];
        }
        else if (autoSelectTransition.equalsIgnoreCase(StringDecoder.decode("", "")))
        {
            return labels[2];
        }
        else if (autoSelectTransition.equalsIgnoreCase(StringDecoder.decode("", "")))
        {
            return labels[3];
        }

        else if (autoSelectTransition.equalsIgnoreCase(StringDecoder.decode("", "")))
        {
            return labels[4];
        }

        else if (autoSelectTransition.equalsIgnoreCase(StringDecoder.decode("", "")))
        {
            // Only this branch needs a Context; the array branches never touch it.
            return context.getString(R.string.cl);
        }
        return "";
    }
}
