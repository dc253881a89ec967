/*
 * Carries a list of effect clips, null until a caller assigns it.
 */
package app.export;

import com.jalralin.instashot.videoengine.EffectClip;

import java.util.List;

import strings.StringDecoder;

public class TrackHolder {
    private static final String TAG = StringDecoder.decode("", "");

    public List<EffectClip> tracks;
}
