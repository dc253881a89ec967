/*
 * Reads a flag file gated by FeatureToggle. When the flag holds 1, scaleToLimit shrinks a video
 * project's canvas and appendDeviceInfo adds installer and signature details to text.
 * isFlagEnabled is the shared gate for both. checkInstallSource runs without that gate: it
 * compares the app's signature hash with a decoded expected value and, on a mismatch, reports an
 * InstallSourceException and stores the signature through CrashReporter. buildDeviceInfo and
 * checkInstallSource assemble the installer and signature values in the same order.
 */
package app.util2;

import android.content.Context;
import android.text.TextUtils;

import com.jalralin.exception.InstallSourceException;
import com.jalralin.instashot.FeatureToggle;
import com.jalralin.instashot.videoengine.VideoProject;

import app.util.SignatureUtils;
import app.report.CrashReporter;
import strings.StringDecoder;

public class AppDiagnostics {

  /**
   * Name of the file, under the app's files directory, whose text isFlagEnabled parses.
   */
  private static final String flagFileName = StringDecoder.decode("", "");
  private static final String reservedLabel = StringDecoder.decode("", "");
  private static final String reservedTag = StringDecoder.decode("", "");
  /**
   * Signature hash that checkInstallSource treats as expected; the comparison ignores case.
   */
  private static final String expectedInstallSource = StringDecoder.decode("", "");

  /**
   * Scales 3000 by the frame's area relative to 640x640, raised to the power 0.85, so the cost
   * grows more slowly than the area. Example: 320x180 gives (0.5 * 0.28125)^0.85, which is about
   * 0.189; times 3000 that is about 566 after truncation.
   */
  private static int estimatePixelCost(int width, int height) {
    return (int) (3000 * Math.pow((width / 640f) * (height / 640f), 0.85));
  }

  /**
   * Does nothing if context or project is null, if the flag is off, or if the longer side is below
   * 320. Otherwise it fits the longer side to 320 while keeping the aspect ratio.
   */
  public static void scaleToLimit(Context context, VideoProject project) {
    if (context != null && project != null && isFlagEnabled(context)) {
      int maxSize = Math.max(project.canvasWidth, project.canvasHeight);
      if (maxSize >= 320) {
        int originW = project.canvasWidth;
        int originH = project.canvasHeight;
        int targetW;
        int targetH;
        // A square canvas takes the else branch and becomes 320x320. Example: for 1920x1080 the
        // width becomes 320 and the height 1080 * 320 / 1920 = 180, using integer division before
        // rounding.
        if (originW > originH) {
          targetW = 320;
          targetH = originH * 320 / originW;
        } else {
          targetH = 320;
          targetW = originW * 320 / originH;
        }
        targetW = AppUtils.roundToEven(targetW);
        targetH = AppUtils.roundToEven(targetH);
        project.canvasWidth = targetW;
        project.canvasHeight = targetH;
        // For the 320x180 example this stores 566 * 1000 = 566000.
        project.outputWidth = estimatePixelCost(targetW, targetH) * 1000;
      }
    }
  }

  /**
   * Joins decoded labels with three values in this order: the installer name, the signature hash
   * looked up for a decoded argument, and SignatureUtils' default value.
   */
  public static String buildDeviceInfo(Context context) {
    String installer = AppUtils.getInstallerName(context);
    String signatureHash = SignatureUtils.getDefault();
    String signature = SignatureUtils.getSignatureHash(context, StringDecoder.decode("", ""));
    return StringDecoder.decode("", "")
        + installer
        + StringDecoder.decode("", "")
        + signature
        + StringDecoder.decode("", "")
        + signatureHash;
  }

  /**
   * Returns true only when FeatureToggle is on and the file's text, after trimming and removing
   * newlines, parses to exactly 1. An empty file gives false. A missing file or non-numeric text
   * throws inside the try and also gives false.
   */
  public static boolean isFlagEnabled(Context context) {
    if (!FeatureToggle.isEnabled()) {
      return false;
    }
    try {
      byte[] data = com.google.common.io.Files.toByteArray(new java.io.File(context.getFilesDir().getAbsolutePath(), flagFileName));
      if (data != null && data.length != 0) {
        String content = new String(data).trim().replace("\n", "");
        return Integer.parseInt(content) == 1;
      }
      return false;
    } catch (Throwable throwable) {
      throwable.printStackTrace();
      return false;
    }
  }

  /**
   * Returns text unchanged unless context is non-null, the flag is on and text is non-empty. In
   * that case it swaps one decoded substring for another and appends a newline plus
   * buildDeviceInfo.
   */
  public static String appendDeviceInfo(Context context, String text) {
    if (context != null && isFlagEnabled(context) && !TextUtils.isEmpty(text)) {
      String replaced = text.replace(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
      return replaced + "\n" + buildDeviceInfo(context);
    }
    return text;
  }

  /**
   * An empty signature skips the report. Any Throwable from the lookups or the reporting is
   * printed and swallowed, so the caller never sees it.
   */
  public static void checkInstallSource(Context context) {
    try {
      String installer = AppUtils.getInstallerName(context);
      String signatureHash = SignatureUtils.getDefault();
      String signature = SignatureUtils.getSignatureHash(context, StringDecoder.decode("", ""));
      if (!TextUtils.isEmpty(signature) && !signature.equalsIgnoreCase(expectedInstallSource)) {
        String message = StringDecoder.decode("", "")
            + installer
            + StringDecoder.decode("", "")
            + signature
            + StringDecoder.decode("", "")
            + signatureHash;
        CrashReporter.reportException(new InstallSourceException(message));
        // Stores the mismatched signature under a decoded key, after the report has been sent.
        CrashReporter.saveValue(context, StringDecoder.decode("", ""), signature);
      }
    } catch (Throwable throwable) {
      throwable.printStackTrace();
    }
  }
}
