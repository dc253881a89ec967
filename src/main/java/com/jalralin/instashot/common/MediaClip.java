/*
 * AudioClipInfo subclass that can be built as a copy of another AudioClipInfo. It derives two
 * extra paths by appending fixed suffixes to the clip's media file path.
 */
package com.jalralin.instashot.common;

import android.content.Context;

import com.jalralin.instashot.videoengine.AudioClipInfo;
import strings.StringDecoder;

public class MediaClip extends AudioClipInfo {
    public MediaClip(Context context) {
        super(context);
    }

    public MediaClip(Context context, AudioClipInfo item) {
        super(context);
        // A null item leaves the freshly constructed defaults in place.
        if (item != null) {
            copyFrom(item);
        }
    }

    public String getSuffixedPath() {
        return clip.getMediaInfo().getFilePath() + StringDecoder.decode("", "") + StringDecoder.decode("", "");
    }

    public String getAltSuffixedPath() {
        return clip.getMediaInfo().getFilePath() + StringDecoder.decode("", "") + StringDecoder.decode("", "");
    }
}
