/*
 * Carries a list of audio clip infos, null until a caller assigns it.
 */
package app.export;

import com.jalralin.instashot.videoengine.AudioClipInfo;

import java.util.List;

import strings.StringDecoder;

public class EffectHolder {
    private static final String TAG = StringDecoder.decode("", "");

    public List<AudioClipInfo> effects;
}
