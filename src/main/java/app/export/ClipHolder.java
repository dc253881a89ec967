/*
 * Carries a list of video clips, null until a caller assigns it.
 */
package app.export;

import com.jalralin.instashot.videoengine.VideoClip;

import java.util.List;

import strings.StringDecoder;

public class ClipHolder {
    private static final String TAG = StringDecoder.decode("", "");

    public List<VideoClip> clips;
}
