/*
 * Determines the largest H.264 encode size the device supports and caches it in memory and in
 * preferences. Values derived from it cap output at 4096 per side or at a standard export size. It
 * also turns a pending native crash record from preferences into a zipped report file, which
 * LogService sends.
 */
package app.export3;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.analytics2.ToastUtils2;
import app.encode.MediaCodecEncoder;
import app.geometry.Size2;
import app.gif.EncoderConfig;
import app.settings.AppPreferences;
import app.settings.ServicePreferences;
import app.util.CrashReporter;
import app.util.Logger;
import app.util.VersionUtils;
import app.util.ZipUtils;
import app.util3.AppUtils;
import app.util3.CodecCapabilitiesUtil;
import app.util3.FileUtils;

import com.jalralin.exception.DecoderQueryException;
import com.jalralin.instashot.service.LogService;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class VideoCodecUtils {
    /**
     * Cached for the process lifetime once computed, stored as (longer side, shorter side).
     */
    private static Size2 sMaxSize = null;

    private static int getAvcMaxBitrate(int width, int height) {
        // Scales 3000 by area relative to 640x640 to the 0.85 power: 640x640 gives 3000, and
        // 1920x1088 gives about 12,000.
        return (int) (3000 * Math.pow(width / 640.f * (height / 640.f), 0.85));
    }

    /**
     * Probes the encoder by starting it at the given size; the encoder is released even if start
     * throws.
     */
    private static boolean isChecked(int width, int height) {
        EncoderConfig encoderConfig = new EncoderConfig();
        encoderConfig.bitRate = getAvcMaxBitrate(width, height);
        encoderConfig.syncFrameInterval = -1;
        encoderConfig.frameRate = 25;
        encoderConfig.width = width;
        encoderConfig.height = height;
        encoderConfig.mimeType = "video/avc";
        MediaCodecEncoder checker = new MediaCodecEncoder();
        try {
            return checker.start(encoderConfig);
        } finally {
            checker.release();
        }
    }

    /**
     * Lookup order is the memory cache, then preferences, then a codec capability query. A failed
     * query falls back to CodecCapabilitiesUtil.DEFAULT_SIZE, which is not persisted, so a later
     * process queries again.
     */
    public static Size2 queryMaxEncodeSize(Context context) {
        if (sMaxSize != null) {
            return sMaxSize;
        }

        sMaxSize = AppPreferences.getSupportedUpperSize(context);
        if (sMaxSize == null) {
            long currentTimeMillis = System.currentTimeMillis();
            boolean cacheable = false;
            Size2 supportedMax = null;
            try {
                supportedMax = CodecCapabilitiesUtil.getMaxVideoSize();
            } catch (DecoderQueryException e) {
                e.printStackTrace();
                ToastUtils2.logException(e);
            }
            if (supportedMax == null) {
                cacheable = false;
                supportedMax = CodecCapabilitiesUtil.DEFAULT_SIZE;
            } else {
                cacheable = true;
            }

            int eMax = Math.max(supportedMax.getWidth(), supportedMax.getHeight());
            int eMin = Math.min(supportedMax.getWidth(), supportedMax.getHeight());
            // A reported maximum below 1920x1088 on either side is raised to 1920x1088 if a trial
            // encoder starts at that size, otherwise to at least 1280x720.
            if (eMax < 1920 || eMin < 1088) {
                if (isChecked(1920, 1088)) {
                    eMax = Math.max(eMax, 1920);
                    eMin = Math.max(eMin, 1088);
                } else {
                    eMax = Math.max(eMax, 1280);
                    eMin = Math.max(eMin, 720);
                }
            }

            sMaxSize = new Size2(eMax, eMin);
            if (cacheable) {
                AppPreferences.setSupportedUpperSize(context, sMaxSize);
            }
            Logger.error("SaveVideoUtils", "Query avc codec supported max size, elapsedMs: " + (System.currentTimeMillis() - currentTimeMillis));
        }
        return sMaxSize;
    }

    /**
     * Always returns 720x1080; the context is unused.
     */
    public static Size2 getDefaultSize(Context context) {
        return new Size2(720, 1080);
    }


    /**
     * Keeps each side of the cached maximum at 4096 or less.
     */
    public static Size2 getMaxSizeCapped(Context context) {
        Size2 maxSize = queryMaxEncodeSize(context);
        // 宽高均限制在4096以内
        return new Size2(Math.min(4096, maxSize.getWidth()), Math.min(4096, maxSize.getHeight()));
    }

    public static Size2 getOutputSize(Context context) {
        Size2 maxSize = queryMaxEncodeSize(context);
        int eMax = Math.max(maxSize.getWidth(), maxSize.getHeight());
        int eMin = Math.min(maxSize.getWidth(), maxSize.getHeight());

        // High-end devices whose maximum reaches 3840 get up to 2560x1440; for example, 3840x2160
        // becomes 2560x1440. All others get up to 1920x1088.
        if (VersionUtils.isHighEndDevice() && eMax >= 3840) {
            eMax = Math.min(2560, eMax);
            eMin = Math.min(1440, eMin);
        } else {
            eMax = Math.min(1920, eMax);
            eMin = Math.min(1088, eMin);
        }

        return new Size2(eMax, eMin);
    }

    /**
     * The stored crash info is removed before processing, so a failing write does not retry on the
     * next call.
     */
    public static void sendPendingCrashLog(Context context) {
        String crashInfo = ServicePreferences.getCrashInfo(context);
        if (TextUtils.isEmpty(crashInfo)) {
            return;
        }
        ServicePreferences.removeCrashInfo(context);
        writeCrashLog(context, crashInfo);
        Logger.error("SaveVideoUtils", "sendCrashLog");
    }

    /**
     * Reads crashFile, tracker and progress from the JSON record, zips the report files together
     * with the crash file, and writes the report body to a log file whose path is saved in
     * preferences. It then deletes the crash file and zip and starts LogService with that path.
     * Any exception is printed and dropped.
     */
    private static void writeCrashLog(Context context, String crashInfo) {
        try {
            JSONObject jsonObject = new JSONObject(crashInfo);
            String crashFilePath = jsonObject.getString("crashFile");
            String tracker = jsonObject.getString("tracker");
            int progress = jsonObject.getInt("progress");
            Logger.error("", "tracker=" + tracker);

            String zipPath = AppUtils.getCrashDir(context) + "/.log.zip";
            // Deletes any earlier zip before writing a new one.
            FileUtils.deleteFile(zipPath);
            List<String> filePaths = CrashReporter.getReportFiles(context);
            filePaths.add(crashFilePath);
            ZipUtils.zip(filePaths, zipPath);
            String reportBody = CrashReporter.buildReport(context,
                    new Exception("Fake Exception progress:" + progress), zipPath,
                    "NativeCrash", tracker);

            String reportLogFile = AppUtils.getCrashDir(context) + "/.logFile";
            AppPreferences.getPreferences(context).edit().putString("Crash_Log_File", reportLogFile).apply();
            File logFilePath = new File(reportLogFile);
            // Closed even if write throws.
            try (FileOutputStream outputStream = new FileOutputStream(logFilePath, false)) {
                outputStream.write(reportBody.getBytes());
            }
            FileUtils.deleteFile(crashFilePath);
            FileUtils.deleteFile(zipPath);
            Intent intent = new Intent(context, LogService.class);
            intent.putExtra("logFilePath", reportLogFile);
            intent.putExtra("isNativeCrash", true);
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
