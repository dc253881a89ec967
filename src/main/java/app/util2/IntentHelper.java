/*
 * Builds Android intents that pick content, that pick with a fixed category and type, and that
 * hand one URI or a list of URIs to a given package or component with read access granted. Every
 * action, extra key and MIME type comes from StringDecoder. startPickActivity and
 * startPickFragment launch the pick intent for a result, and if that throws they retry once with
 * createFallbackPickIntent. resolveMimeTypes maps the requested type to one of the IntentTypes
 * arrays, which is attached as an extra.
 */
package app.util2;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import app.util.AppLog;
import strings.StringDecoder;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class IntentHelper {

    private static final String logTag = StringDecoder.decode("", "");

    public static Intent createFallbackPickIntent(Context context, String mimeType) {
        Intent intent = new Intent(StringDecoder.decode("", ""));
        intent.setType(mimeType);
        intent.putExtra(StringDecoder.decode("", ""), resolveMimeTypes(mimeType));
        return intent;
    }

    // Type groups returned by resolveMimeTypes
    @Retention(RetentionPolicy.SOURCE)
    public @interface IntentTypes {
         /**
          * Fields declared in an annotation type are implicitly public static final. These arrays
          * are built once when IntentTypes is initialized, and the same instances are returned to
          * every caller of resolveMimeTypes.
          */
         String[] typesFallback = new String[]{StringDecoder.decode("", "")};
         String[] typesPrimary = new String[]{StringDecoder.decode("", "")};
         String[] typesSecondary = new String[]{StringDecoder.decode("", "")};
         String[] typesCombined = new String[]{StringDecoder.decode("", ""), StringDecoder.decode("", "")};
    }


    /**
     * Matches mimeType by exact, case-sensitive equality against three decoded values. Any other
     * value gets typesFallback, and a null mimeType throws NullPointerException.
     */
    public static String[] resolveMimeTypes(String mimeType) {
        if (mimeType.equals(StringDecoder.decode("", ""))) {
            return IntentTypes.typesPrimary;
        } else if (mimeType.equals(StringDecoder.decode("", ""))) {
            return IntentTypes.typesSecondary;
        } else if (mimeType.equals(StringDecoder.decode("", ""))) {
            return IntentTypes.typesCombined;
        } else {
            return IntentTypes.typesFallback;
        }
    }

    public static Intent createPickIntent(Context context, String mimeType) {
        Intent intent = new Intent(StringDecoder.decode("", ""));
        intent.setType(mimeType);
        // The extra holds an array, so one requested type can widen to several accepted types;
        // typesCombined, for example, holds two.
        intent.putExtra(StringDecoder.decode("", ""), resolveMimeTypes(mimeType));

        return intent;
    }

    public static Intent createCategoryIntent() {
        // Takes no input: the action, category, type and one-element extra array are all fixed.
        Intent intent = new Intent(StringDecoder.decode("", ""));
        intent.addCategory(StringDecoder.decode("", ""));
        intent.setType(StringDecoder.decode("", ""));
        intent.putExtra(StringDecoder.decode("", ""),
                new String[]{StringDecoder.decode("", "")});
        return intent;
    }

    public static Intent createUriIntent(Context context,
                                         ComponentName componentName,
                                         String packageName,
                                         Uri uri,
                                         String mimeType) {
        Intent intent = new Intent(StringDecoder.decode("", ""));
        // setPackage limits resolution to the given package. A non-null componentName below pins
        // the exact target as well.
        intent.setPackage(packageName);

        AppLog.error(logTag, StringDecoder.decode("", "") + uri + StringDecoder.decode("", "")
                + packageName);

        // The read grant lets the receiving app open uri without holding its own permission for
        // it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, mimeType);
        intent.putExtra(StringDecoder.decode("", ""), uri);

        if (componentName != null) {
            intent.setComponent(componentName);
        }

        intent.putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        intent.putExtra(StringDecoder.decode("", ""), uri);

        return intent;
    }

    public static Intent createMultiUriIntent(Context context,
                                              ComponentName componentName,
                                              String packageName,
                                              ArrayList<Uri> uri,
                                              String mimeType) {
        Intent intent = new Intent(StringDecoder.decode("", ""));
        intent.setPackage(packageName);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType(mimeType);
        // The whole list goes into a parcelable array-list extra. Unlike createUriIntent, this
        // intent sets a type but no data URI.
        intent.putParcelableArrayListExtra(StringDecoder.decode("", ""), uri);
        if (componentName != null) {
            intent.setComponent(componentName);
        }
        intent.putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        return intent;
    }

    public static boolean startPickActivity(Activity activity, String mimeTypes, int resultCode) {
        if (activity != null) {
            try {
                // If launching throws, for example ActivityNotFoundException when nothing resolves
                // the intent, one retry is made with the fallback intent. A second failure returns
                // false.
                activity.startActivityForResult(createPickIntent(activity, mimeTypes), resultCode);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    // fallback
                    activity.startActivityForResult(createFallbackPickIntent(activity, mimeTypes), resultCode);
                    return true;
                } catch (Exception e1) {
                    e1.printStackTrace();
                    return false;
                }
            }
        } else {
            // A null activity is logged and reported as false without any intent being built.
            AppLog.error(logTag, StringDecoder.decode("", ""));
            return false;
        }
    }

    public static boolean startPickFragment(Fragment fragment, String mimeTypes, int resultCode) {
        // The fragment must be attached. getActivity() supplies the Context for building the
        // intent, while the result comes back through the fragment's own startActivityForResult.
        if (fragment != null && fragment.getActivity() != null) {
            try {
                fragment.startActivityForResult(createPickIntent(fragment.getActivity(), mimeTypes), resultCode);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    fragment.startActivityForResult(createFallbackPickIntent(fragment.getActivity(), mimeTypes), resultCode);
                    return true;
                } catch (Exception e1) {
                    e1.printStackTrace();
                    return false;
                }
            }
        } else {
            AppLog.error(logTag, StringDecoder.decode("", ""));
            return false;
        }
    }

}
