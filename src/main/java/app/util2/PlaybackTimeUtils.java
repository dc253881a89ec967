/*
 * Maps clip-relative time and reads playback speed for a VideoClip2. When the clip has curve
 * points it uses a SpeedCurve built from them, and otherwise the clip's constant speed.
 * rescaleCurvePoints splits the curve at a normalized position and rescales the points on one side
 * to span 0 to 1. When no point lies near the split, it adds a boundary point whose speed comes
 * from getSpeedAt.
 */
package app.util2;

import com.jalralin.instashot.player.CurvePoint;
import com.jalralin.instashot.player.SpeedCurve;
import com.jalralin.instashot.videoengine.VideoClip2;

import strings.StringDecoder;

import java.util.ArrayList;
import java.util.List;

public class PlaybackTimeUtils {

    private final static String logTag = StringDecoder.decode("", "");

    /**
     * Builds a new SpeedCurve on every call. Without curve points the time is divided by the
     * constant speed, so 4000 at speed 2.0 gives 2000.
     */
    public static long convertToSourceTime(VideoClip2 clip, long clipDuration, long timeInClip) {
        SpeedCurve speedCurve;

        if (clip.hasSpeedPoints()) {
            speedCurve = new SpeedCurve();

            speedCurve.setPointList(clip.getCurveSpeedPoints(), clipDuration);
            return speedCurve.mapToSourceTime(timeInClip);
        }

        // With a speed of 0 the float division gives infinity, and the long cast turns a positive
        // time into Long.MAX_VALUE.
        return (long) (timeInClip / clip.getSpeed());
    }

    public static float getSpeedAt(VideoClip2 clip, long clipDuration, long timeInClip) {
        SpeedCurve speedCurve;
        if (clip.hasSpeedPoints()) {
            speedCurve = new SpeedCurve();
            speedCurve.setPointList(clip.getCurveSpeedPoints(), clipDuration);
            return (float) speedCurve.getSpeedAt(timeInClip);
        }
        return clip.getSpeed();
    }

    public static List<CurvePoint> rescaleCurvePoints(VideoClip2 clip, float splitFactor, boolean forLeftSide) {
        // The trimmed span, used to turn splitFactor back into a time when sampling the boundary
        // speed.
        long clipDuration = clip.getEndTime() - clip.getStartTime();
        List<CurvePoint> points = clip.getCurveSpeedPoints();
        List<CurvePoint> scaledPoint = new ArrayList<>();
        // A clip without curve points gets an empty list rather than a point for its constant
        // speed.
        if (!clip.hasSpeedPoints()) {
            return scaledPoint;
        }
        // Stays true until a kept point is found within 0.01 of the split. While it is true, a
        // boundary point is created after the loop.
        boolean pointFound = true;
        if (forLeftSide) {
            for (int i = 0; i < points.size(); i++) {
                CurvePoint point = points.get(i);

                if (points.get(i).position <= splitFactor) {
                    CurvePoint newPoint = new CurvePoint();
                    newPoint.speed = point.speed;
                    // Left side: positions at or before the split are divided by splitFactor, so
                    // with a split of 0.5 a point at 0.25 becomes 0.5.
                    newPoint.position = point.position / splitFactor;
                    scaledPoint.add(newPoint);
                    // A point within 0.01 of the split is snapped to the new end, 1.0. If that
                    // point sat at 0, a copy at 0 is inserted first so the list still starts at 0.
                    if (Math.abs(point.position - splitFactor) < 0.01 && pointFound) {
                        newPoint.position = 1.0d;
                        if (Double.compare(point.position, 0) == 0) {
                            CurvePoint zeroPoint = new CurvePoint();
                            zeroPoint.speed = point.speed;
                            zeroPoint.position = 0.0d;
                            scaledPoint.add(0, zeroPoint);
                        }
                        pointFound = false;
                    }
                }
            }
            if (pointFound) {
                CurvePoint oneCurvePoint = new CurvePoint();
                oneCurvePoint.position = 1.0d;
                // The boundary speed is sampled from the original curve at splitFactor *
                // clipDuration; a split of 0.5 on a 4000 span reads the speed at 2000.
                oneCurvePoint.speed = getSpeedAt(clip, clipDuration, (long) (splitFactor * clipDuration));
                scaledPoint.add(oneCurvePoint);
            }
        } else {
            for (int i = 0; i < points.size(); i++) {
                CurvePoint point = points.get(i);
                if (point.position >= splitFactor) {
                    CurvePoint newPoint = new CurvePoint();
                    newPoint.speed = point.speed;
                    // Right side: positions at or after the split map through (p - split) / (1 -
                    // split), so a split of 0.5 maps 0.75 to 0.5 and 1.0 to 1.0.
                    newPoint.position = (point.position - splitFactor) / (1.0d - splitFactor);
                    scaledPoint.add(newPoint);
                    if (Math.abs(point.position - splitFactor) < 0.01 && pointFound) {
                        newPoint.position = 0.0d;
                        // If the snapped point sat at 1.0, a copy at 1.0 is appended so the list
                        // still ends at 1.
                        if (Double.compare(point.position, 1.0d) == 0) {
                            CurvePoint zeroPoint = new CurvePoint();
                            zeroPoint.speed = point.speed;
                            zeroPoint.position = 1.0d;
                            scaledPoint.add(zeroPoint);
                        }
                        pointFound = false;
                    }
                }
            }
            if (pointFound) {
                CurvePoint oneCurvePoint = new CurvePoint();
                oneCurvePoint.position = 0.0d;
                oneCurvePoint.speed = getSpeedAt(clip, clipDuration, (long) (splitFactor * clipDuration));
                // Inserted at index 0 so the created start point comes before all rescaled points.
                scaledPoint.add(0, oneCurvePoint);
            }
        }
        return scaledPoint;
    }
}
