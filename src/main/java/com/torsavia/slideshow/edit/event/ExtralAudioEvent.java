/*
 * Wraps one AddExtralAudioEvent in a final field, so the same audio data can be sent as a separate
 * event type.
 */
package com.torsavia.slideshow.edit.event;

import androidx.annotation.Keep;

@Keep
public class ExtralAudioEvent {
    public final AddExtralAudioEvent event;

    public ExtralAudioEvent(AddExtralAudioEvent event) {
        this.event = event;
    }
}
