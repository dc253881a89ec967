/*
 * Extends AnimationView for VideoCurveSpeedPresenter with a speed curve. The presenter sets
 * thumbnails keyed by integer, presets, speed nodes, range and play position. It reads back the
 * frame count, the curve as a double array and whether the curve changed.
 */
package app.mvp.view2;

import android.graphics.Bitmap;

import com.jalralin.instashot.entity.CurvePreset;
import com.jalralin.instashot.player.CurveSpeedNode;
import com.jalralin.mvp.presenter.VideoCurveSpeedPresenter;

import java.util.List;
import java.util.Map;

public interface ThumbnailView extends AnimationView<VideoCurveSpeedPresenter> {

    void setRange(long duration, long startTime);

    int getFrameCount();

    double[] getCurveValues();

    void setThumbnails(Map<Integer, Bitmap> thumbnails);

    void setCurvePresets(List<CurvePreset> curvePresets);

    void setSpeedNodes(List<CurveSpeedNode> nodes);

    void setPlayPosition(long currentTimestamp);

    void setLoading(boolean loading);

    void resetCurve();

    boolean isCurveChanged();

}
