/*
 * Asks the media scanner to index one file and falls back to a broadcast for that path when the
 * scan reports no result or the request throws.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;

import strings.StringDecoder;

public class MediaScanHelper {

	private static final String logTag = StringDecoder.decode("", "");

	public static void scanFile(final Context context, final String filePath) {
		try {
			// A null MIME type lets the scanner infer it from the file extension; the callback
			// runs later, after scanFile has returned.
			MediaScannerConnection.scanFile(context, new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
				@Override
				public void onScanCompleted(String path, Uri uri) {
					if (uri == null || TextUtils.isEmpty(path)) {
						sendScanBroadcast(context, filePath);
						AppLog.error(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
			AppLog.error(logTag, StringDecoder.decode("", ""));
			sendScanBroadcast(context, filePath);
		}

	}

	public static void sendScanBroadcast(final Context context, final String filePath) {

		try {
			// The URI is a decoded prefix followed by the raw path; failures are only printed.
			Uri uri = Uri.parse(StringDecoder.decode("", "") + filePath);
			context.sendBroadcast(new Intent(StringDecoder.decode("", ""), uri));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
