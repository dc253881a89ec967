/*
 * Immutable carrier for one piece of extra audio: a label, a file path, a duration and several
 * cut, import and start times, plus a mutable clearCache flag. @Keep stops code shrinking from
 * removing or renaming the class and its fields. toString joins every field except clearCache, in
 * declaration order.
 */
package com.torsavia.slideshow.edit.event;

import androidx.annotation.Keep;

import strings.StringDecoder;

@Keep
public class AddExtralAudioEvent {
    public final String label;
    public final String path;
    public final long audioDuration;
    public final long audioCutEndTime;
    public final long audioCutStartTime;
    public final long audioImportEndTime;
    public final long audioImportStartTime;
    public final long audioAudioStartTimeUs;
    /**
     * The only non-final field, so receivers can change it after the event is built.
     */
    public boolean clearCache;

    /**
     * Each cut and import pair takes its end time before its start time, so callers must pass the
     * arguments in that order.
     */
    public AddExtralAudioEvent(String label, String path, long audioDuration,
                               long audioCutEndTime, long audioCutStartTime,
                               long audioImportEndTime, long audioImportStartTime,
                               long audioAudioStartTimeUs, boolean clearCache) {
        this.label = label;
        this.path = path;
        this.audioDuration = audioDuration;
        this.audioCutEndTime = audioCutEndTime;
        this.audioCutStartTime = audioCutStartTime;
        this.audioImportEndTime = audioImportEndTime;
        this.audioImportStartTime = audioImportStartTime;
        this.audioAudioStartTimeUs = audioAudioStartTimeUs;
        this.clearCache = clearCache;
    }

    @Override
    public String toString() {
        // Label and path are each followed by a quote character, and the whole text ends with a
        // closing brace.
        return StringDecoder.decode("", "") +
                label + '\'' +
                StringDecoder.decode("", "") + path + '\'' +
                StringDecoder.decode("", "") + audioDuration +
                StringDecoder.decode("", "") + audioCutEndTime +
                StringDecoder.decode("", "") + audioCutStartTime +
                StringDecoder.decode("", "") + audioImportEndTime +
                StringDecoder.decode("", "") + audioImportStartTime +
                StringDecoder.decode("", "") + audioAudioStartTimeUs + '}';
    }
}
