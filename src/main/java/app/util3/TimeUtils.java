/*
 * Converts timeline positions in a video clip to source times and speeds. It uses the clip's speed
 * curve when the clip has speed points, and its constant playback speed otherwise. buildKeyframes
 * splits a curve at a ratio and rescales the kept nodes to 0 through 1 for the head or tail piece.
 * When no node lies near the split, it samples the curve speed there.
 */
package app.util3;

import com.jalralin.instashot.player.CurveSpeedNode;
import com.jalralin.instashot.player.SpeedCurve;
import com.jalralin.instashot.videoengine.VideoClip;

import java.util.ArrayList;
import java.util.List;

public class TimeUtils {

    public static long toSourceTime(VideoClip videoClip,long clipDurationUs, long timelineTime) {
        if (videoClip.hasSpeedPoints()) {
            // A new SpeedCurve is built from the clip's points on every call, scaled by
            // clipDurationUs.
            SpeedCurve speedCurve = new SpeedCurve();
            speedCurve.setPointArray(CurveSpeedNode.toArray(videoClip.getSpeedPoints()), clipDurationUs);
            return speedCurve.mapToSourceTime(timelineTime);
        }
        // 倍速视频按照倍速计算
        return (long) (timelineTime / videoClip.getPlaybackSpeed());
    }

    /**
     * Returns a speed: the curve's speed at timelineTime, or the clip's constant playback speed
     * when it has no speed points.
     */
    public static float toSourceProgress(VideoClip videoClip,long clipDurationUs, long timelineTime) {
        if (videoClip.hasSpeedPoints()) {
            SpeedCurve speedCurve = new SpeedCurve();
            speedCurve.setPointArray(CurveSpeedNode.toArray(videoClip.getSpeedPoints()), clipDurationUs);
            return (float) speedCurve.getSpeedAt(timelineTime);
        }
        return videoClip.getPlaybackSpeed();
    }

    // 按分割点截取速度曲线节点（isHead 为前半段），并将横坐标重新映射到 0~1
    public static List<CurveSpeedNode> buildKeyframes(VideoClip videoClip,float progress, boolean isHead) {
        // The clip's trimmed length, later used to sample the curve speed at the split.
        long duration = videoClip.getEndTime() - videoClip.getStartTime();
        List<CurveSpeedNode> nodes = videoClip.getSpeedPoints();
        List<CurveSpeedNode> newNodes = new ArrayList<>();
        if (!videoClip.hasSpeedPoints()) {
            // A clip without speed points yields an empty list.
            return newNodes;
        }
        // Stays true until a node within 0.01 of the split is snapped to the edge. Only the first
        // such node is snapped, and after that no sampled edge node is added.
        boolean isAdded = true;
        if (isHead) {
            for (int i = 0; i < nodes.size(); i++) {
                final CurveSpeedNode pointSeconds = nodes.get(i);
                if (nodes.get(i).xRatio <= progress) {
                    CurveSpeedNode curveSpeedNode = new CurveSpeedNode();
                    curveSpeedNode.speed = pointSeconds.speed;
                    // Head nodes are rescaled by dividing by progress. Example: at progress 0.5,
                    // nodes at 0, 0.3, 0.8 and 1.0 keep 0 → 0 and 0.3 → 0.6. None is near 0.5, so
                    // a node at 1.0 is appended with the curve speed at half the duration.
                    curveSpeedNode.xRatio = pointSeconds.xRatio / progress;
                    newNodes.add(curveSpeedNode);
                    if (Math.abs(pointSeconds.xRatio - progress) < 0.01 && isAdded) {
                        curveSpeedNode.xRatio = 1.0;
                        isAdded = false;
                        // A snapped node at exactly 0 means the split sits at the start. A copy at
                        // 0 is put in front so the piece has both a start node and an end node.
                        if (Double.compare(pointSeconds.xRatio, 0.0D) == 0) {
                            CurveSpeedNode curveSpeedNode1 = new CurveSpeedNode();
                            curveSpeedNode1.speed = pointSeconds.speed;
                            curveSpeedNode1.xRatio = 0;
                            newNodes.add(0, curveSpeedNode1);
                        }
                    }
                }
            }
            if (isAdded) {
                CurveSpeedNode curveSpeedNode = new CurveSpeedNode();
                curveSpeedNode.xRatio = 1.0;
                curveSpeedNode.speed = TimeUtils.toSourceProgress(videoClip,duration, (long) (duration * progress));
                newNodes.add(curveSpeedNode);
            }
        } else {
            for (int i = 0; i < nodes.size(); i++) {
                final CurveSpeedNode pointSeconds = nodes.get(i);
                // Tail nodes are rescaled with (x − progress) / (1 − progress), so at progress 0.5
                // the node at 0.8 becomes 0.6 and 1.0 stays 1.0.
                if (nodes.get(i).xRatio >= progress) {
                    CurveSpeedNode curveSpeedNode = new CurveSpeedNode();
                    curveSpeedNode.speed = pointSeconds.speed;
                    curveSpeedNode.xRatio = (pointSeconds.xRatio - progress) / (1.0 - progress);
                    newNodes.add(curveSpeedNode);
                    if (Math.abs(pointSeconds.xRatio - progress) < 0.01 && isAdded) {
                        curveSpeedNode.xRatio = 0.0;
                        isAdded = false;
                        // This mirrors the head case: a snapped node at exactly 1 gets a copy
                        // appended at 1.0.
                        if (Double.compare(pointSeconds.xRatio, 1) == 0) {
                            CurveSpeedNode curveSpeedNode1 = new CurveSpeedNode();
                            curveSpeedNode1.speed = pointSeconds.speed;
                            curveSpeedNode1.xRatio = 1.0;
                            newNodes.add(curveSpeedNode1);
                        }
                    }
                }
            }
            // With no node near the split, the sampled speed is inserted as the first node at 0,
            // so the tail starts at the split.
            if (isAdded) {
                CurveSpeedNode curveSpeedNode = new CurveSpeedNode();
                curveSpeedNode.xRatio = 0;
                curveSpeedNode.speed = TimeUtils.toSourceProgress(videoClip,duration, (long) (duration * progress));
                newNodes.add(0, curveSpeedNode);
            }
        }
        return newNodes;
    }
}
