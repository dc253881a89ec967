/*
 * Asks the media scanner to index one path, and falls back to the ACTION_MEDIA_SCANNER_SCAN_FILE
 * broadcast when the call throws or its callback reports no URI or an empty path.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;

public class MediaScanUtils {

    public static void scanFile(final Context context, final String path) {
        try {
            MediaScannerConnection.scanFile(context, new String[]{path}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String scannedPath, Uri uri) {
                            if(uri == null || TextUtils.isEmpty(scannedPath)) {
                                sendScanBroadcast(context, path);
                                Logger.error("MediaLibraryUtils", "scannerFile failed: use send broadcast scan file");
                            }
                        }

                    });
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("MediaLibraryUtils", "scannerFile occur exception: use send broadcast scan file");
            sendScanBroadcast(context, path);
        }
    }

    public static void sendScanBroadcast(Context context, String path) {
        try {
            Uri uri = Uri.parse("file://" + path);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

}
