// Stand-in for the native video engine's player (libisplayer/libisvideoengine, not rebuilt). It
// keeps what the app hands it (tracks, trims, listeners, speed, seek position) but decodes and
// renders nothing: when started it reports the error state (5) to its clip listener and a failed
// result, so previews stay still and exports end with an error instead of waiting.
package com.jalralin.instashot.player;

import java.util.HashMap;
import java.util.Map;

public class EditablePlayer implements VideoPlayer, PlayerApi {
    /** The state the engine reports when it cannot play or save. */
    public static final int STATE_ERROR = 5;

    private final int mode;
    private final Object param;
    private final boolean nativeGlesRender;
    private final Map<Integer, String> trackPaths = new HashMap<>();
    private final Map<Integer, long[]> trackTrims = new HashMap<>();

    private ClipListener clipListener;
    private ResultCallback playbackListener;
    private ResultListener resultListener;
    private ProgressListener progressListener;
    private PathResolver pathResolver;
    private CodecSelector codecSelector;
    private IImageLoader imageLoader;
    private float speed = 1f;
    private long position;
    private long decodeLimit;
    private final Map<Integer, Long> playbackParams = new HashMap<>();
    private boolean released;

    /**
     * @param mode 0 preview, 2 video save, 3 audio save
     * @param param the save parameters (VideoParam or AudioSaveParam), null for preview
     */
    public EditablePlayer(int mode, Object param, boolean nativeGlesRender) {
        this.mode = mode;
        this.param = param;
        this.nativeGlesRender = nativeGlesRender;
    }

    private int addTrack(int index, String path) {
        if (released) {
            return -1;
        }
        trackPaths.put(index, pathResolver != null ? pathResolver.resolvePath(path, index, 0) : path);
        return 0;
    }

    private int trim(int index, long start, long end) {
        if (released) {
            return -1;
        }
        trackTrims.put(index, new long[]{start, end});
        return 0;
    }

    private void reportError() {
        if (clipListener != null) {
            clipListener.onClipEvent(STATE_ERROR, 0);
        }
        if (playbackListener != null) {
            playbackListener.onResult(null, false);
        }
        if (resultListener != null) {
            resultListener.onResult(null, false);
        }
    }

    @Override
    public int setVideoSource(int index, String path, SurfaceHolder holder, VideoClipProperty property) {
        return addTrack(index, path);
    }

    @Override
    public int setVideoSourceAsync(int index, String path, SurfaceHolder holder, VideoClipProperty property) {
        return addTrack(index, path);
    }

    @Override
    public int setImageLoader(IImageLoader loader) {
        this.imageLoader = loader;
        return 0;
    }

    @Override
    public int setAudioSource(int index, String path, AudioClipProperty property) {
        return addTrack(index, path);
    }

    @Override
    public int setVideoClipProperty(int index, VideoClipProperty property) {
        return released ? -1 : 0;
    }

    @Override
    public int setAudioClipProperty(int index, int propertyId, AudioClipProperty property) {
        return released ? -1 : 0;
    }

    @Override
    public int updateVideoProperty(int index, int propertyId, VideoClipProperty property) {
        return released ? -1 : 0;
    }

    @Override
    public int configureVideo(int width, int height, int frameRate, long durationMs) {
        return released ? -1 : 0;
    }

    @Override
    public int configureAudio(int sampleRate, int channelCount, int bitDepth, long durationMs) {
        return released ? -1 : 0;
    }

    @Override
    public void prepare() {
    }

    @Override
    public int start() {
        if (released) {
            return -1;
        }
        reportError();
        return -1;
    }

    @Override
    public int pause() {
        return released ? -1 : 0;
    }

    @Override
    public void stop() {
        position = 0;
    }

    @Override
    public void release() {
        released = true;
        trackPaths.clear();
        trackTrims.clear();
        clipListener = null;
        playbackListener = null;
        resultListener = null;
        progressListener = null;
        imageLoader = null;
    }

    @Override
    public void reset() {
        trackPaths.clear();
        trackTrims.clear();
        position = 0;
    }

    @Override
    public void seekTo(long timeMs) {
        position = Math.max(0, timeMs);
    }

    @Override
    public int seekClip(int index, long timeMs, boolean accurate) {
        if (released) {
            return -1;
        }
        position = Math.max(0, timeMs);
        return 0;
    }

    @Override
    public int seekWithAccuracy(int index, long timestamp, boolean accurate) {
        return seekClip(index, timestamp, accurate);
    }

    @Override
    public void updateToTimestamp(long timestamp) {
        decodeLimit = timestamp;
    }

    @Override
    public void setPlaybackParams(int key, long value, int extra) {
        playbackParams.put(key, value);
    }

    @Override
    public int seekVideoFrame(int index, int clipIndex, int mode, long timestamp) {
        return seekClip(index, timestamp, true);
    }

    @Override
    public void setPlaybackSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    public void setStartTime(long startTime) {
        position = Math.max(0, startTime);
    }

    @Override
    public long getCurrentPosition() {
        return position;
    }

    @Override
    public int trimVideoClip(int index, long startTimeMs, long endTimeMs) {
        return trim(index, startTimeMs, endTimeMs);
    }

    @Override
    public int trimTrack(int index, long startTime, long endTime) {
        return trim(index, startTime, endTime);
    }

    @Override
    public int getVideoState(int index, int property) {
        return trackPaths.containsKey(index) ? STATE_ERROR : 0;
    }

    @Override
    public int getClipIndex(int nearbyIndex, int timeMs) {
        return trackPaths.containsKey(nearbyIndex) ? nearbyIndex : -1;
    }

    @Override
    public int getClipStatus(int index, int property) {
        return getVideoState(index, property);
    }

    @Override
    public int queryTrackState(int index, int value) {
        return getVideoState(index, value);
    }

    @Override
    public int prepareClip(int startIndex) {
        return trackPaths.containsKey(startIndex) ? 0 : -1;
    }

    @Override
    public void setPlaybackListener(ResultCallback callback) {
        this.playbackListener = callback;
    }

    @Override
    public void setCodecSelector(CodecSelector codecSelector) {
        this.codecSelector = codecSelector;
    }

    @Override
    public void setClipListener(ClipListener listener) {
        this.clipListener = listener;
    }

    @Override
    public int addAudioTrack(int index, String path, AudioClipProperty audioClipProperty) {
        return addTrack(index, path);
    }

    @Override
    public int addVideoTrack(int index, String path, SurfaceHolder surfaceHolder, VideoClipProperty videoClipProperty) {
        return addTrack(index, path);
    }

    @Override
    public int replaceVideoTrack(int index, String path, SurfaceHolder surfaceHolder, VideoClipProperty videoClipProperty) {
        return addTrack(index, path);
    }

    @Override
    public int removeTrack(int index) {
        trackPaths.remove(index);
        trackTrims.remove(index);
        return 0;
    }

    @Override
    public int configureVideoClip(int index, VideoClipProperty videoClipProperty) {
        return released ? -1 : 0;
    }

    @Override
    public int extractThumbnail(int index, int clipIndex, int mode, long timestamp) {
        return -1;
    }

    @Override
    public int muteTrack(int index, int value) {
        return trackPaths.containsKey(index) ? 0 : -1;
    }

    @Override
    public int setTrackVolume(int index, int value) {
        return trackPaths.containsKey(index) ? 0 : -1;
    }

    @Override
    public int updateAudioClip(int index, int clipIndex, AudioClipProperty audioClipProperty) {
        return trackPaths.containsKey(index) ? 0 : -1;
    }

    @Override
    public int updateVideoClip(int index, int clipIndex, VideoClipProperty videoClipProperty) {
        return trackPaths.containsKey(index) ? 0 : -1;
    }

    @Override
    public void setPathResolver(PathResolver pathResolver) {
        this.pathResolver = pathResolver;
    }

    @Override
    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }
}
