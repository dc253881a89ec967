/*
 * Declares a ContainerView bound to Rotation, which ContainerView's bound requires to extend
 * VideoPlaybackPresenter. Its range, source, curve-point, thumbnail, playback, seek and looping
 * methods match those in AudioPlayerView.
 */
package app.mvp.view;

import android.graphics.Bitmap;

import com.jalralin.instashot.entity.PlaybackSource;
import com.jalralin.instashot.player.CurvePoint;
import com.jalralin.mvp.presenter.Rotation;

import java.util.List;
import java.util.Map;

public interface TextureMvpView extends ContainerView<Rotation> {
    void setRange(long start, long end);

    void setSources(List<PlaybackSource> sources);

    void setCurvePoints(List<CurvePoint> points);

    void setThumbnails(Map<Integer, Bitmap> thumbnails);

    void setPlaying(boolean playing);

    double[] getTimeArray();

    void pausePlayback();

    int getThumbnailCount();

    void seekTo(long position);

    boolean isLooping();
}
