/*
 * Gates export quality on a local flag file and reports installs signed with an unexpected
 * certificate. isAntiFlagSet reads "anti_flag.txt" from the app's files directory and is true only
 * when piracy checks are enabled and the file holds 1. limitResolution and appendDeviceInfo both
 * act only while that flag is set. buildDeviceInfo and reportInstallSource gather the same
 * installer and signature details, one for a message and one for exception and event logging.
 */
package app.util3;

import android.content.Context;
import android.text.TextUtils;

import app.util.SignatureUtils;

import com.jalralin.exception.InstallSourceException;
import com.jalralin.instashot.AppConfig;
import com.jalralin.instashot.videoengine.VideoProject;
import app.analytics2.ToastUtils2;

public class InstallChecker {
    /**
     * Scales 3000 by the frame area relative to 640x640, raised to 0.85. For 640x640 the result is
     * 3000. For 320x180 the factor is 0.140625^0.85, about 0.1887, giving 566.
     */
    private static int estimateBitrate(int width, int height) {
        return (int) (3000 * Math.pow(width / 640f * (height / 640f), 0.85));
    }
    public static void limitResolution(Context context, VideoProject exportConfig) {
        if (context == null || exportConfig == null) {
            return;
        }
        if (isAntiFlagSet(context)) {
            int minSize = 320;
            // Exports whose longer side is already under 320 are left untouched. A longer side of
            // exactly 320 passes through and keeps its size.
            if (Math.max(exportConfig.width, exportConfig.height) < minSize) return;

            int width = exportConfig.width;
            int height = exportConfig.height;
            // Scales the longer side to 320 and keeps the aspect ratio with integer division. For
            // 1920x1080, height = 1080*320/1920 = 180 and width = 320, so the bit rate becomes
            // 566*1000 = 566000.
            if (exportConfig.width > exportConfig.height) {
                height = exportConfig.height * minSize / exportConfig.width;
                width = minSize;
            } else {
                width = exportConfig.width * minSize / exportConfig.height;
                height = minSize;
            }
            width = AppUtils.roundToEven(width);
            height = AppUtils.roundToEven(height);

            exportConfig.width = width;
            exportConfig.height = height;
            exportConfig.bitRate = 1000 * estimateBitrate(width, height);
        }
    }

    /**
     * Returns one line of "installer=..., signature=..., googlePlayInfo=..." built from the
     * installer package and the SHA1 signing hash.
     */
    public static String buildDeviceInfo(Context context) {
        String installer = AppUtils.getInstallerPackage(context);
        String googlePlayInfo = SignatureUtils.getDefault();
        String signature = SignatureUtils.getSignatureHash(context, "SHA1");
        return (
                "installer=" + installer
                        + ", signature=" + signature
                        + ", googlePlayInfo=" + googlePlayInfo
        );
    }

    public static boolean isAntiFlagSet(Context context) {
        if (!AppConfig.isPiracyCheckEnabled()) {
            return false;
        }
        try {
            String path = context.getFilesDir().getAbsolutePath();
            String name = "anti_flag.txt";
            final byte[] data = FileHelper.readBytes(path, name);

            if (data == null || data.length == 0) {
                return false;
            }

            // Trims the text and removes newlines before parsing. Any non-numeric content throws,
            // is caught below, and yields false.
            int flag = Integer.parseInt((new String(data)).trim().replace("\n", ""));
            return flag == 1;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }
    public static String appendDeviceInfo(Context context, String message) {
        // Leaves the message unchanged for a null context, an unset flag, or an empty message.
        // Otherwise it rewrites the marker text and appends the device-info line.
        if (context != null && InstallChecker.isAntiFlagSet(context) && !TextUtils.isEmpty(message)) {
            message = message.replace("exApp", "EExapp");
            message += ("\n" + InstallChecker.buildDeviceInfo(context));
        }
        return message;
    }
    public static void reportInstallSource(Context context){
        try {
            String installer = AppUtils.getInstallerPackage(context);
            String googlePlayInfo = SignatureUtils.getDefault();
            String signature = SignatureUtils.getSignatureHash(context, "SHA1");
            // Reports only when a signature was read and it differs, ignoring case, from the
            // single expected hash. Any failure during the check is swallowed.
            if (!TextUtils.isEmpty(signature)
                    && !signature.equalsIgnoreCase("1965C6BCCFBDF28DBE977E5460F386A1DB9E7366")
            ) {
                ToastUtils2.logException(new InstallSourceException("installer=" + installer + ", signature=" + signature + ", googlePlayInfo=" + googlePlayInfo));
                ToastUtils2.logEvent(context, "pirate_app", signature);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
