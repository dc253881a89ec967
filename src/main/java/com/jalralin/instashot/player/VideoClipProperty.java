/*
 * Plain value holder for how one video or image clip plays: its source, trimmed range, overlap,
 * audio settings, and a speed that is either constant or a curve.
 */
package com.jalralin.instashot.player;

import androidx.annotation.Keep;

@Keep
public class VideoClipProperty {
    public String path;

    public long startTime;

    public long startTimeInVideo;

    public long endTime;

    public long overlapDuration;

    public boolean hasAudio;

    public boolean noTrackCross;

    public boolean isImage;

    public float volume;

    public float speed;

    public double[] curveSpeed;

    public String filePath;

    public boolean keepOriginPitch = true;

    public VoiceChangeInfo voiceChangeInfo = new VoiceChangeInfo();

    public NoiseReduceInfo noiseReduceInfo = NoiseReduceInfo.close();

    public Object mData;

    /**
     * With no curve, SpeedUtils scales the trimmed range by the constant speed. Otherwise a
     * SpeedCurve built from curveSpeed over the same range gives the played length.
     */
    public long duration() {
        if (curveSpeed == null || curveSpeed.length == 0) {
            return SpeedUtils.calculateDuration(endTime - startTime, speed);
        }

        SpeedCurve curve = new SpeedCurve();
        curve.setPointArray(curveSpeed, endTime - startTime);
        return curve.getTotalDuration();
    }

    /**
     * Fraction of the overlap that has passed at timestamp, measured from overlapDuration before
     * the clip's played end, and not clamped. With startTimeInVideo 0, duration 10,000 and overlap
     * 2,000, it gives 0 at 8,000 and 0.5 at 9,000. Zero overlap returns 0 instead of dividing by
     * zero.
     */
    public float progress(long timestamp) {
        if (overlapDuration == 0) {
            return 0;
        }
        return (float) (timestamp - startTimeInVideo - duration() + overlapDuration)/ (float) overlapDuration;
    }
}
