/*
 * Groups a mutable public list of PipItem objects as one track.
 */
package app.settings;

import com.jalralin.instashot.videoengine.PipItem;

import java.util.List;

public class MediaTrack {
    public List<PipItem> items;
}
