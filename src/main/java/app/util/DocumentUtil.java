/*
 * Thin wrappers over DocumentsContract that read a URI's document ID and test whether a URI is a
 * document URI, marked as targeting KitKat and later.
 */
package app.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class DocumentUtil {
    public static String getDocumentId(Uri uri) {
        return DocumentsContract.getDocumentId(uri);
    }

    public static boolean isDocumentUri(Context context,Uri uri) {
        return DocumentsContract.isDocumentUri(context,uri) ? true : false;

    }
}
