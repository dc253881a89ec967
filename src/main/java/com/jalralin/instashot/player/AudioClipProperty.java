/*
 * Plain value holder for how one audio clip plays: its trimmed range, its place in the track,
 * fades, volume, speed and voice settings.
 */
package com.jalralin.instashot.player;

import androidx.annotation.Keep;

@Keep
public class AudioClipProperty {
    public long startTime = 0L;

    public long endTime = 0L;

    public long startTimeInTrack = 0L;

    public long fadeInDuration = 0L;

    public long fadeInStartOffsetUs = 0L;

    public long fadeOutDuration = 0L;

    public long fadeOutEndOffsetUs = 0L;

    public float volume = 1;

    public float speed = 1;

    public boolean reverse = false;

    public double[] curveSpeed = null;

    public boolean keepOriginPitch = true;

    public VoiceChangeInfo voiceChangeInfo = new VoiceChangeInfo();

    public NoiseReduceInfo noiseReduceInfo = NoiseReduceInfo.close();

    /**
     * Trimmed length divided by speed, truncated to a long. For example, a range of 4,000,000 at
     * speed 2 gives 2,000,000. A speed of 0 makes the float division infinite, which the cast
     * turns into Long.MAX_VALUE.
     */
    public long duration() {
        long d = endTime - startTime;
        d = (long) (d / speed);
        return d;
    }
}
