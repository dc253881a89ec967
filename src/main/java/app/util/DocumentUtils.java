/*
 * Thin wrappers over DocumentsContract, which exists from API 19 and hence the KITKAT target, for
 * testing whether a Uri is a document Uri and reading its document id.
 */
package app.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class DocumentUtils {

    public static boolean isDocumentUri(Context context, Uri uri) {
        boolean isDocumentUri = DocumentsContract.isDocumentUri(context, uri);
        if (isDocumentUri) {
            return true;
        }
        return false;
    }

    public static String getDocumentId(Uri uri) {
        return DocumentsContract.getDocumentId(uri);
    }
}
