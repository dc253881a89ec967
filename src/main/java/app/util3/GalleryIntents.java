/*
 * Builds Intents for picking media, opening font documents and sending files to a chosen package,
 * and launches the gallery picker from an activity or a fragment. Pick and get-content intents
 * carry an EXTRA_MIME_TYPES list that mimeTypesFor derives from the requested type. Both launchers
 * try ACTION_PICK first; if starting it throws, they retry with ACTION_GET_CONTENT and report the
 * outcome as a boolean. The send builders limit the receiver with setPackage and an optional
 * component, and attach the file URIs plus a fixed hashtag text.
 */
package app.util3;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.fragment.app.Fragment;

import app.util.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class GalleryIntents {
    public static String[] mimeTypesFor(String mime) {
        switch (mime) {
            case "*/*":
                return MimeTypeGroups.imageAndVideoTypes;
            case "video/*":
                return MimeTypeGroups.videoTypes;
            case "image/*":
                return MimeTypeGroups.imageTypes;
            default:
                return MimeTypeGroups.anyTypes;
        }
    }

    public static Intent getContentIntent(Context context, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypesFor(mimeType));
        return intent;
    }

    public static Intent getPickIntent(Context context, String type) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypesFor(type));
        return intent;
    }

    public static Intent getOpenDocumentIntent() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        String type = "*/*";
        String[] mimeTypes = new String[] {"font/*"};

        intent.setType(type);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        return intent;
    }

    public static Intent getSendIntent(Context context, ComponentName component, String packageName, Uri fileUri, String type) {
        String packId = packageName;
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setPackage(packId);
        Logger.error("IntentUtils", "The selected file shared: " + fileUri + ", packageName " + packId);
        // Above API 23 the URI is set as data with a read grant so the receiving app can open it;
        // on API 23 and below only the type is set.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.setDataAndType(fileUri, type);
            share.putExtra(Intent.EXTRA_STREAM, fileUri);
        } else {
            share.setType(type);
            // setFlags replaces every flag already on the intent, unlike addFlags in the other
            // branch.
            share.setFlags(4194304);
        }
        // A non-null component pins the exact receiving activity; otherwise only the package
        // narrows resolution.
        if (component != null) {
            share.setComponent(component);
        }

        // Every single-file send carries this text, and EXTRA_STREAM holds the file URI on all API
        // levels.
        share.putExtra(Intent.EXTRA_TEXT, "#InSlide");
        share.putExtra(Intent.EXTRA_STREAM, fileUri);

        return share;
    }

    /**
     * Multi-file variant: no data URI is set, the read grant is added above API 23, and the whole
     * list goes out as a parcelable EXTRA_STREAM.
     */
    public static Intent getSendMultipleIntent(Context context, ComponentName component, String packageName, ArrayList<Uri> uri, String type) {
        String packId = packageName;
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
        share.setPackage(packId);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.setType(type);
        } else {
            share.setType(type);
            share.setFlags(4194304);
        }

        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uri);

        if (component != null) {
            share.setComponent(component);
        }
        share.putExtra(Intent.EXTRA_TEXT, "#InSlide");
        return share;
    }

    /**
     * Returns false for a null activity or when both attempts throw, and true as soon as either
     * intent starts; the result arrives with requestCode in the activity's onActivityResult.
     */
    public static boolean startGallery(Activity activity, String mimeType, int requestCode) {
        if (activity == null) {
            Logger.error("IntentUtils", "startGalleryIntent failed: activity == null");
            return false;
        }

        try {
            // Starting the pick intent can throw, for example ActivityNotFoundException when no
            // app handles it, which sends control to the get-content fallback.
            activity.startActivityForResult(getPickIntent(activity, mimeType), requestCode);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                activity.startActivityForResult(getContentIntent(activity, mimeType), requestCode);
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    public static boolean startGalleryFromFragment(Fragment fragment, String mimeType, int requestCode) {
        // getActivity() is used as the fragment's context; when it is null, nothing is launched.
        if (fragment == null || fragment.getActivity() == null) {
            Logger.error("IntentUtils", "startGalleryIntent failed: activity == null");
            return false;
        }

        try {
            // Launching through the fragment delivers the result to the fragment's
            // onActivityResult rather than the activity's.
            fragment.startActivityForResult(getPickIntent(fragment.getActivity(), mimeType), requestCode);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                fragment.startActivityForResult(getContentIntent(fragment.getActivity(), mimeType), requestCode);
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Fields declared in an annotation type are implicitly public static final, so these arrays
     * act as shared constants for mimeTypesFor.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MimeTypeGroups {
        String[] anyTypes = new String[] {"*/*"};
        String[] imageTypes = new String[] {"image/*"};
        String[] videoTypes = new String[] {"video/*"};
        String[] imageAndVideoTypes = new String[]{"image/*", "video/*"};
    }

}
