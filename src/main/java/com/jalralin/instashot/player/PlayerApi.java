/*
 * Declares the operations of a track-based media player. Callers add, replace, trim, mute and
 * remove audio or video tracks by index, configure and update individual clips, seek, control
 * playback with start, pause and stop, and finally release it. Most operations return an int
 * status. Progress reports, results and path lookups come back through three nested callback
 * interfaces, each registered with its matching setter.
 */
package com.jalralin.instashot.player;

public interface PlayerApi {
    int addAudioTrack(int index, String path, AudioClipProperty audioClipProperty);

    int addVideoTrack(int index, String path, SurfaceHolder surfaceHolder, VideoClipProperty videoClipProperty);

    int configureVideoClip(int index, VideoClipProperty videoClipProperty);

    int extractThumbnail(int index, int clipIndex, int mode, long timestamp);

    long getCurrentPosition();

    int muteTrack(int index, int value);

    int pause();

    void release();

    int removeTrack(int index);

    int replaceVideoTrack(int index, String path, SurfaceHolder surfaceHolder, VideoClipProperty videoClipProperty);

    void reset();

    int seekVideoFrame(int index, int clipIndex, int mode, long timestamp);

    int seekWithAccuracy(int index, long timestamp, boolean accurate);

    /** Lets the save player decode ahead up to the given timeline time (us). */
    void updateToTimestamp(long timestamp);

    /** Sets one playback parameter of the save player (5: the total duration in us). */
    void setPlaybackParams(int key, long value, int extra);

    int setImageLoader(IImageLoader imageLoader);

    void setPathResolver(PathResolver pathResolver);

    void setProgressListener(ProgressListener progressListener);

    void setResultListener(ResultListener resultListener);

    void setSpeed(float speed);

    void setStartTime(long startTime);

    int setTrackVolume(int index, int value);

    int start();

    void stop();

    int trimTrack(int index, long startTime, long endTime);

    int updateAudioClip(int index, int clipIndex, AudioClipProperty audioClipProperty);

    int updateVideoClip(int index, int clipIndex, VideoClipProperty videoClipProperty);

    int queryTrackState(int index, int value);

    /**
     * Registered through setProgressListener; each report carries two int values.
     */
    public interface ProgressListener {
        void onProgress(int first, int second);
    }

    /**
     * Registered through setResultListener; delivers a result object together with a success flag.
     */
    public interface ResultListener {
        void onResult(Object result, boolean success);
    }

    /**
     * Registered through setPathResolver; maps a given path and two int values to the path string
     * to use.
     */
    public interface PathResolver {
        String resolvePath(String path, int first, int second);
    }
}
