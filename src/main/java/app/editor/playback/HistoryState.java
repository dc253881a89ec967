/*
 * One history entry: snapshot, action type, optional clip, and addFlag, which HistoryManager's
 * switch methods set.
 */
package app.editor.playback;

import com.jalralin.instashot.common.TimelineSnapshot;
import com.jalralin.instashot.common.VideoClipItem;

public class HistoryState {
    public VideoClipItem clip;
    public TimelineSnapshot state;
    public int type;
    public long timestamp;
    public boolean addFlag = false;
}
