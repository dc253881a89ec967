package clip;

import android.content.Context;
import android.net.Uri;

import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.videoengine.VideoClip2;

/**
 * One queued media file: its uri, where it was picked, the clip found when it was loaded and the
 * snapshot of that clip taken when it was queued for transcoding.
 */
public class ClipItem {
    private static final int STATE_LOADING = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_FAILED = 2;

    public Uri uri;
    public int position;
    public boolean flagged;
    public VideoClip2 clip;
    public VideoClip2 cachedClip;
    private transient int state = STATE_LOADING;

    public boolean matchesUri(Uri uri) {
        return this.uri != null && this.uri.equals(uri);
    }

    public boolean isReady() {
        return clip != null;
    }

    /**
     * True while the file still waits to be loaded.
     */
    public boolean isLoading() {
        return state == STATE_LOADING;
    }

    /**
     * True when loading or transcoding the file failed.
     */
    public boolean isFailed() {
        return state == STATE_FAILED;
    }

    public void markFailed() {
        state = STATE_FAILED;
    }

    public void notifyChanged() {
        state = clip != null ? STATE_READY : STATE_LOADING;
    }

    /**
     * The transcoded file stands in for the queued one from now on.
     */
    public void markDone(Context context, VideoClipItem result) {
        clip = result.toBaseItem();
        uri = result.getMediaUri();
        notifyChanged();
    }

    /**
     * A cached entry handed out again starts from the clip it keeps, not from its old run state.
     */
    public void markAccessed() {
        notifyChanged();
    }

    public void mergeFrom(ClipItem other) {
        position = other.position;
        flagged = other.flagged;
        clip = other.clip;
        cachedClip = other.cachedClip;
        notifyChanged();
    }

    @Override
    public String toString() {
        return "ClipItem{uri=" + uri + ", state=" + state + ", flagged=" + flagged + '}';
    }
}
