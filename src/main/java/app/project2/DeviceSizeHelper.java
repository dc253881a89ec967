/*
 * Works out the largest video size to use, caching it in a static field and in AppPrefs;
 * getCappedSize and getPreviewSize both derive from getMaxVideoSize. The size comes from a decoder
 * query or a default. It is made landscape, then raised toward 1920x1088 or 1280x720 after probing
 * whether an encoder starts at that size. uploadPendingLog turns a saved JSON record into a zip of
 * logs, a report file and a LogService start.
 */
package app.project2;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jalralin.exception.DecoderQueryException;
import com.jalralin.instashot.service.LogService;

import app.encode.MediaCodecEncoder;
import app.export.AppPrefs;
import app.export.EditorPrefs;
import app.gif.EncoderConfig;
import app.util.AppLog;
import app.util.CrashReporter;
import app.util.DeviceCompat;
import app.util.ZipUtils;
import app.util2.AppUtils;
import app.util2.CodecCapabilityUtils;
import app.util2.FileUtils;
import geometry.IntSize;
import strings.StringDecoder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONObject;

public class DeviceSizeHelper {

    private static final String tag = StringDecoder.decode("", "");
    /**
     * Filled by the first getMaxVideoSize call and returned unchanged by every later call in the
     * process.
     */
    private static IntSize cachedSize;

    // 估算码率
    private static int estimateBitrate(int width, int height) {
        // Scales a base of 3000 by area relative to 640x640, raised to 0.85, so larger frames get
        // less than proportional bitrate: 640x640 gives 3000, and 1920x1088 gives a ratio of 5.1
        // and about 11982.
        float base = 3000.0f;
        float sizeRatio = (width / 640.0f) * (height / 640.0f);
        return (int) (base * Math.pow(sizeRatio, 0.85));
    }

    // 判断编码器是否支持该分辨率
    private static boolean canDecodeSize(int w, int h) {
        EncoderConfig config = new EncoderConfig();
        config.bitRate = estimateBitrate(w, h);
        config.syncFrameInterval = -1;
        config.frameRate = 25;
        config.width = w;
        config.height = h;
        config.mimeType = StringDecoder.decode("", "");

        // The probe's answer is whether start succeeds with this config; release runs in finally
        // so the codec is freed even when start throws.
        MediaCodecEncoder encoder = new MediaCodecEncoder();
        try {
            return encoder.start(config);
        } finally {
            encoder.release();
        }
    }

    // 获取设备支持的最大分辨率
    public static IntSize getMaxVideoSize(Context context) {
        // Lookup order is memory cache, then saved preferences, then the codec query; only the
        // last path is timed and logged.
        if (cachedSize != null) return cachedSize;

        cachedSize = AppPrefs.getResolution(context);
        if (cachedSize != null) {
            return cachedSize;
        }

        long start = System.currentTimeMillis();
        IntSize size = null;
        try {
            size = CodecCapabilityUtils.getMaxDecoderResolution();
        } catch (DecoderQueryException e) {
            e.printStackTrace();
            app.report.CrashReporter.report(e);
        }

        boolean shouldSave = true;
        // A failed query falls back to the default and is not saved, so a later process queries
        // again.
        if (size == null) {
            shouldSave = false;
            size = CodecCapabilityUtils.defaultResolution;
        }

        // Normalises to landscape: width becomes the longer side, height the shorter.
        int width = Math.max(size.getWidth(), size.getHeight());
        int height = Math.min(size.getWidth(), size.getHeight());

        // If either side is under 1920x1088, an encoder probe decides the floor: 1920x1088 if the
        // encoder starts, else 1280x720. Each side is raised on its own, so a reported 1280x720
        // becomes 1920x1088 when the probe passes, and 3840x1080 becomes 3840x1088.
        if (width < 1920 || height < 1088) {
            int targetWidth = 1920;
            int targetHeight = 1088;

            if (!canDecodeSize(targetWidth, targetHeight)) {
                targetWidth = 1280;
                targetHeight = 720;
            }

            width = Math.max(width, targetWidth);
            height = Math.max(height, targetHeight);
        }

        cachedSize = new IntSize(width, height);
        if (shouldSave) {
            AppPrefs.setResolution(context, cachedSize);
        }

        long elapsed = System.currentTimeMillis() - start;
        AppLog.error(tag, StringDecoder.decode("", "") + elapsed);
        return cachedSize;
    }

    // 默认大小
    public static IntSize getDefaultSize(Context context) {
        // Fixed 720x1080, portrait-shaped unlike the landscape values from getMaxVideoSize;
        // context is not used.
        return new IntSize(720, 1080);
    }

    // 获取最大尺寸，宽高均不超过 4096
    public static IntSize getCappedSize(Context context) {
        IntSize size = getMaxVideoSize(context);
        // Each side is clamped on its own, so the aspect ratio can change: 8192x4320 becomes
        // 4096x4096.
        int w = Math.min(4096, size.getWidth());
        int h = Math.min(4096, size.getHeight());

        return new IntSize(w, h);
    }

    // 设置预览最大尺寸（高分辩率设备设 2560，其他 1920）
    public static IntSize getPreviewSize(Context context) {
        IntSize size = getMaxVideoSize(context);

        int width = Math.max(size.getWidth(), size.getHeight());
        int height = Math.min(size.getWidth(), size.getHeight());
        int targetWidth, targetHeight;

        // High-end devices whose longer side reaches 3840 cap at 2560x1440, others at 1920x1088,
        // so 3840x2160 becomes 2560x1440 or 1920x1088, while 1280x720 passes through.
        if (DeviceCompat.isHighEndDevice() && width >= 3840) {
            targetWidth = 2560;
            targetHeight = 1440;
        } else {
            targetWidth = 1920;
            targetHeight = 1088;
        }
        width = Math.min(targetWidth, width);
        height = Math.min(targetHeight, height);
        return new IntSize(width, height);
    }

    public static void uploadPendingLog(Context context) {
        String json = EditorPrefs.getLastSaved(context);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        // Clearing happens before saveLogFile runs; saveLogFile catches its own exceptions, so a
        // failure there does not reach the caller.
        EditorPrefs.clearLastPath(context);
        saveLogFile(context, json);
        AppLog.error(tag, StringDecoder.decode("", ""));
    }

    private static void saveLogFile(Context context, String json) {
        try {
            // The JSON must hold two string fields and one int field; a missing key or malformed
            // text throws before anything is written, and the service is not started.
            JSONObject obj = new JSONObject(json);
            String ffmpegLog = obj.getString(StringDecoder.decode("", ""));
            String appLog = obj.getString(StringDecoder.decode("", ""));
            int renderCrash = obj.getInt(StringDecoder.decode("", ""));

            AppLog.error("", StringDecoder.decode("", "") + appLog);

            // 压缩 log
            String zipPath = AppUtils.getVideoDir(context) + StringDecoder.decode("", "");
            // Removes any earlier zip at this path before zipping the report files plus the log
            // file into it.
            FileUtils.deleteFilePath(zipPath);
            List<String> fileArrayList = CrashReporter.getReportFiles(context);
            fileArrayList.add(ffmpegLog);
            ZipUtils.zip(fileArrayList, zipPath);

            Exception exception = new Exception(StringDecoder.decode("", "") + renderCrash);
            String stringBuilder = CrashReporter.buildReport(context, exception, zipPath, StringDecoder.decode("", ""), appLog);
            String path = AppUtils.getVideoDir(context) + StringDecoder.decode("", "");
            AppPrefs.getPrefs(context).edit().putString(StringDecoder.decode("", ""), path).apply();

            File file = new File(path);
            FileOutputStream fileOutputStream = new FileOutputStream(file, false);
            fileOutputStream.write(stringBuilder.getBytes());
            fileOutputStream.close();

            // Once the report text is on disk, the log file and the zip are deleted, leaving only
            // the report file whose path goes to LogService.
            FileUtils.deleteFilePath(ffmpegLog);
            FileUtils.deleteFilePath(zipPath);

            Intent intent = new Intent(context, LogService.class);
            intent.putExtra(StringDecoder.decode("", ""), path);
            intent.putExtra(StringDecoder.decode("", ""), true);
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
