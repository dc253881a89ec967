/*
 * Declares the contract of a playback engine that addresses video and audio clips by integer
 * index. It covers setting sources and clip properties, trimming, seeking and per-clip state
 * queries. configureVideo and configureAudio set the output format and duration. Lifecycle methods
 * run from prepare to release. Most operations return an int status whose meaning the interface
 * leaves open. Three nested callbacks report results and clip events and pick decoders.
 */
package com.jalralin.instashot.player;

public interface VideoPlayer {
    int setVideoSource(int index, String path, SurfaceHolder holder, VideoClipProperty property);

    int setVideoSourceAsync(int index, String path, SurfaceHolder holder, VideoClipProperty property);

    int setImageLoader(IImageLoader loader);

    int setAudioSource(int index, String path, AudioClipProperty property);

    int setVideoClipProperty(int index, VideoClipProperty property);

    int setAudioClipProperty(int index, int propertyId, AudioClipProperty property);

    int updateVideoProperty(int index, int propertyId, VideoClipProperty property);

    int configureVideo(int width, int height, int frameRate, long durationMs);

    int configureAudio(int sampleRate, int channelCount, int bitDepth, long durationMs);

    void prepare();

    int start();

    int pause();

    void stop();

    void release();

    void seekTo(long timeMs);

    int seekClip(int index, long timeMs, boolean accurate);

    void setPlaybackSpeed(float speed);

    long getCurrentPosition();

    int trimVideoClip(int index, long startTimeMs, long endTimeMs);

    int getVideoState(int index, int property);

    int getClipIndex(int nearbyIndex, int timeMs);

    int getClipStatus(int index, int property);

    int prepareClip(int startIndex);

    void setPlaybackListener(ResultCallback callback);

    void setCodecSelector(CodecSelector codecSelector);

    void setClipListener(ClipListener listener);

    interface ResultCallback {
        void onResult(Object resultInfo, boolean success);
    }

    interface ClipListener {
        void onClipEvent(int reason, int index);
    }

    /**
     * Receives a MIME type and frame size and returns a codec name. DefaultCodecSelector returns
     * null when no decoder is acceptable.
     */
    interface CodecSelector {
        String selectDecoder(String mimeType, int width, int height);
    }
}
