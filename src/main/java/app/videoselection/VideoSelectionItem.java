package app.videoselection;

import android.content.Context;
import android.net.Uri;

import app.util.PathUtils;

import com.jalralin.instashot.common.EditableClip;
import com.jalralin.instashot.videoengine.VideoClip;

/**
 * One picked media file: its uri, where it was picked, the clip info found when it was examined
 * and the snapshot of that info taken when it was queued for transcoding.
 */
public class VideoSelectionItem {
    private static final int STATE_UNEXAMINED = 0;
    private static final int STATE_EXAMINED = 1;
    private static final int STATE_FAILED = 2;

    public Uri uri;
    public int position;
    public boolean inPicker;
    public VideoClip clipInfo;
    public VideoClip transcodeClipInfo;
    private transient int state = STATE_UNEXAMINED;

    public boolean matches(Uri uri) {
        return this.uri != null && this.uri.equals(uri);
    }

    public boolean hasClipInfo() {
        return clipInfo != null;
    }

    /**
     * True while the file still waits to be examined.
     */
    public boolean isActive() {
        return state == STATE_UNEXAMINED;
    }

    public boolean needsExamine() {
        return state == STATE_UNEXAMINED;
    }

    public boolean isExamined() {
        return state == STATE_EXAMINED && clipInfo != null;
    }

    /**
     * True when examining or transcoding the file failed.
     */
    public boolean isFlagged() {
        return state == STATE_FAILED;
    }

    public void markFailed() {
        state = STATE_FAILED;
    }

    public void updateState() {
        state = clipInfo != null ? STATE_EXAMINED : STATE_UNEXAMINED;
    }

    public void setExaminedClip(Context context, VideoClip clip) {
        clipInfo = clip;
        updateState();
    }

    /**
     * The transcoded file stands in for the picked one from now on.
     */
    public void saveResult(Context context, EditableClip result) {
        clipInfo = result.toBaseClip();
        uri = PathUtils.toUri(result.getPath());
        updateState();
    }

    /**
     * A pooled entry handed out again starts from the info it keeps, not from its old run state.
     */
    public void prepareForReuse() {
        updateState();
    }

    public void copyFrom(VideoSelectionItem other) {
        position = other.position;
        inPicker = other.inPicker;
        clipInfo = other.clipInfo;
        transcodeClipInfo = other.transcodeClipInfo;
        updateState();
    }

    @Override
    public String toString() {
        return "VideoSelectionItem{uri=" + uri + ", state=" + state + ", inPicker=" + inPicker + '}';
    }
}
