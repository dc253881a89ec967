// Stand-in for the native video engine's Java facade (the engine's .so is not here).
// Media probing is done for real with the platform's MediaExtractor; the engine's own jobs
// (waveforms, render session state) answer as an engine that has nothing to do.
package com.jalralin.instashot.videoengine;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;

import java.io.File;

public class VideoEditor {
    private static final int RESULT_OK = 1;
    private static final int RESULT_FAILED = -1;

    private static volatile boolean initialized;
    private static volatile Handler messageHandler;

    /** What one probe found in a media file. */
    private static class Probe {
        boolean hasVideo;
        boolean hasAudio;
        int width;
        int height;
        int rotation;
        int sampleRate;
        int audioBitrate;
        long durationUs;
        String videoMime;
        String audioMime;
        float frameRate;
    }

    private static Probe probeFile(String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            Probe probe = new Probe();
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime == null) {
                    continue;
                }
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    probe.durationUs = Math.max(probe.durationUs, format.getLong(MediaFormat.KEY_DURATION));
                }
                if (mime.startsWith("video/") && !probe.hasVideo) {
                    probe.hasVideo = true;
                    probe.videoMime = mime;
                    probe.width = format.getInteger(MediaFormat.KEY_WIDTH);
                    probe.height = format.getInteger(MediaFormat.KEY_HEIGHT);
                    if (format.containsKey("rotation-degrees")) {
                        probe.rotation = format.getInteger("rotation-degrees");
                    }
                    if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                        probe.frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                    }
                } else if (mime.startsWith("audio/") && !probe.hasAudio) {
                    probe.hasAudio = true;
                    probe.audioMime = mime;
                    if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                        probe.sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    }
                    if (format.containsKey(MediaFormat.KEY_BIT_RATE)) {
                        probe.audioBitrate = format.getInteger(MediaFormat.KEY_BIT_RATE);
                    }
                }
            }
            return probe.hasVideo || probe.hasAudio ? probe : null;
        } catch (Exception e) {
            return null;
        } finally {
            extractor.release();
        }
    }

    public static int getVideoInfo(Context context, String path, ClipState info) {
        Probe probe = probeFile(path);
        if (probe == null) {
            return RESULT_FAILED;
        }
        info.setFilePath(path);
        info.setHasVideo(probe.hasVideo);
        info.setHasAudio(probe.hasAudio);
        info.setWidth(probe.width);
        info.setHeight(probe.height);
        info.setRotation(probe.rotation);
        info.setSampleRate(probe.sampleRate);
        info.setDuration(probe.durationUs / 1_000_000.0d);
        info.setBitrate(probe.audioBitrate);
        return RESULT_OK;
    }

    public static ClipState getVideoInfo(Context context, String path) {
        ClipState info = new ClipState();
        return getVideoInfo(context, path, info) == RESULT_OK ? info : null;
    }

    public static ClipState getFileInfo(Context context, String path) {
        return getVideoInfo(context, path);
    }

    public static int probe(Context context, String path, ClipState info) {
        return getVideoInfo(context, path, info);
    }

    public static int getMediaInfo(Context context, String path, MediaInfo info) {
        Probe probe = probeFile(path);
        if (probe == null) {
            return RESULT_FAILED;
        }
        info.setPath(path);
        info.setHasVideo(probe.hasVideo);
        info.setHasAudio(probe.hasAudio);
        info.setWidth(probe.width);
        info.setHeight(probe.height);
        info.setRotation(probe.rotation);
        info.setMimeType(probe.videoMime);
        info.setFrameRate(probe.frameRate);
        info.setDuration(probe.durationUs / 1_000_000.0d);
        return RESULT_OK;
    }

    public static int probe(Context context, String path, MediaInfo info) {
        return getMediaInfo(context, path, info);
    }

    public static int getVideoInfo(Context context, String path, MediaInfo info) {
        return getMediaInfo(context, path, info);
    }

    public static AudioFileInfo getAudioInfo(Context context, String path) {
        Probe probe = probeFile(path);
        if (probe == null || !probe.hasAudio) {
            return null;
        }
        AudioFileInfo info = new AudioFileInfo();
        info.setPath(path);
        info.setName(new File(path).getName());
        // The app reads an audio file's duration in microseconds (clip lengths are set from it).
        info.setDuration(probe.durationUs);
        info.setCodec(probe.audioMime);
        return info;
    }

    public static AudioFileInfo loadInfo(Context context, String path) {
        return getAudioInfo(context, path);
    }

    /** The engine's waveform generator is native; without it there is no waveform to hand back. */
    public static byte[] nativeGenerateWaveformData(String path, long start, long end, int samplesPerSecond) {
        return null;
    }

    public static boolean isAvailable() {
        return true;
    }

    public static void initialize() {
        initialized = true;
    }

    public static void prepare() {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void release() {
        initialized = false;
    }

    public static void reset() {
    }

    public static void resetState() {
    }

    public static void cancel() {
    }

    public static void setHandler(Handler handler) {
        messageHandler = handler;
    }

    public static void setMessageHandler(Handler handler) {
        messageHandler = handler;
    }

    public static void nativeCauseCrash() {
        throw new IllegalStateException("crash requested by the client");
    }
}
