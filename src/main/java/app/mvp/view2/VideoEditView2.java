/*
 * View contract for PipCurveSpeedPresenter on EventView: the presenter reads position, play state,
 * volumes and timeline width back, and pushes CurvePreset and CurveSpeedNode lists, a time range
 * and thumbnails keyed by Integer.
 */
package app.mvp.view2;

import android.graphics.Bitmap;

import com.jalralin.instashot.entity.CurvePreset;
import com.jalralin.instashot.player.CurveSpeedNode;
import com.jalralin.mvp.presenter.PipCurveSpeedPresenter;

import java.util.List;
import java.util.Map;

public interface VideoEditView2 extends EventView<PipCurveSpeedPresenter> {

    int getCurrentPosition();

    void seekTo(long position);

    void showClips(List<CurvePreset> clips);

    void showAudioClips(List<CurveSpeedNode> nodeList);

    void setPlaying(boolean playing);

    boolean isPlaying();

    void pause();

    void showRange(long startTime, long endTime);

    void showThumbnails(Map<Integer, Bitmap> map);

    double[] getVolumes();

    int getTimelineWidth();
}
