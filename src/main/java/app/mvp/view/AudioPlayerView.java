/*
 * Declares a timeline view bound to VideoTimelinePresenter2 through TimelineView. Its range,
 * source, curve-point, thumbnail, playback, seek and looping methods have the same signatures as
 * those in TextureMvpView, which is bound to Rotation instead.
 */
package app.mvp.view;

import android.graphics.Bitmap;

import com.jalralin.instashot.entity.PlaybackSource;
import com.jalralin.instashot.player.CurvePoint;
import com.jalralin.mvp.presenter.VideoTimelinePresenter2;

import java.util.List;
import java.util.Map;

public interface AudioPlayerView extends TimelineView<VideoTimelinePresenter2> {
    void setRange(long start, long end);

    int getThumbnailCount();

    void setPlaying(boolean playing);

    void seekTo(long position);

    void setThumbnails(Map<Integer, Bitmap> thumbnails);

    boolean isLooping();

    void setCurvePoints(List<CurvePoint> points);

    void pausePlayback();

    void setSources(List<PlaybackSource> sources);

    double[] getTimeArray();

    void setClipDuration(long trimmedDuration, long duration);

    void setResetEnabled(boolean enabled);

    int getTimelineWidth();
}
