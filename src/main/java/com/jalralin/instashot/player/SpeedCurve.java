/*
 * Turns a list of (position, speed) points into a sampled speed timeline and maps times between
 * the curve's duration and the speed-adjusted total. setPointList or setPointArray stores the
 * points. It then sizes the sample lists and fills them span by span: one sample for a
 * constant-speed span, otherwise cubic Bezier samples. Last, it integrates length over speed into
 * totalDuration. The lookup and mapping methods only read these lists afterwards. Speeds are
 * shaped on a 0..1 position scale where 1x sits at 0.5.
 */
package com.jalralin.instashot.player;

import app.util.DecimalValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Cubic Bezier speed curve, sampled with a variable number of steps per span.
 */
public class SpeedCurve {

    private long duration;      // playback timeline duration
    private long totalDuration; // computed total duration
    private double[] points;    // control point array [x0,y0,x1,y1,...]
    private int segmentCount;   // number of control points
    /**
     * After addEndpoints this equals times.size(), and findSegment uses it to index the final
     * sample.
     */
    private int pointCount;     // sample count

    long lastTime;
    private List<Long> times;
    private List<Double> speeds;
    /**
     * Holds the four [x, y] handles of the span being sampled. It is reused across spans, so
     * setControlPoints must run before each sampled span.
     */
    private final double[][] controlPoints = new double[4][2];

    /**
     * Divides the curve duration by the speed-adjusted total. For example, duration 10000 and
     * total 5000 give 2.0; a zero total gives 1.
     */
    public float getSpeedRatio() {
        if (totalDuration == 0L) {
            return 1.f;
        }
        return (duration * 1.0f / totalDuration);
    }

    /**
     * Returns 1.0 until a curve has been set, and also for an index outside the speed list.
     */
    public double getSpeedAt(long clipTime) {
        if (speeds == null) return 1.0;
        int index = findSegment(clipTime);
        if (index >= 0 && index < speeds.size()) {
            return speeds.get(index);
        } else {
            return 1.0;
        }
    }

    public long progressToTime(float progress) {
        progress = Math.max(0.0f, Math.min(1.0f, progress));
        return new DecimalValue(totalDuration).multiply(progress).toLong();
    }

    /**
     * Requires a curve to have been set, because times and speeds are read directly. For a flat
     * speed-2 curve over 10000, input 4000 falls in span [0, 10000) and returns 4000 / 2 = 2000.
     */
    public synchronized long mapToSourceTime(long curveTimeMs) {
        // 处理边界
        if (curveTimeMs < 0L) return 0L;
        if (curveTimeMs > duration) return totalDuration;

        double elapsed = 0.0F;
        // Adds length / speed for every whole span before the one containing the input, then adds
        // the partial length of that span and stops.
        for (int i = 0; i < times.size() - 1; i++) {
            long t0 = times.get(i);
            long t1 = times.get(i + 1);
            double speed = speeds.get(i);

            if (curveTimeMs >= t0 && curveTimeMs < t1) {
                // 当前曲线时间落在该段
                elapsed += (curveTimeMs - t0) / speed;
                break;
            } else {
                elapsed += (t1 - t0) * 1.0f / speed;
            }
        }

        // 若 curveTimeMs 恰好在时间轴末尾附近
        if (!speeds.isEmpty()) {
            double lastSpeed = speeds.get(speeds.size() - 1);
            long lastTime = times.get(times.size() - 1);
            if (curveTimeMs >= lastTime && curveTimeMs <= duration) {
                elapsed += (curveTimeMs - lastTime) * 1.0f / lastSpeed;
            }
        }

        return (long) Math.max(0.0, Math.min(totalDuration, elapsed));
    }

    /**
     * 获取源码（变速）总时长
     * 这是应用变速曲线后的最终时长
     */
    public long getTotalDuration() {
        return totalDuration;
    }

    /**
     * Inverse of mapToSourceTime. It walks spans, accumulating each span's speed-adjusted length,
     * and interpolates linearly inside the span that contains the input. For a flat speed-2 curve
     * over 10000, input 2000 lies in [0, 5000), so the ratio is 0.4 and the result is 4000.
     */
    public synchronized long mapToPlayTime(long sourceTimeMs) {
        if (sourceTimeMs < 0L) return 0L;
        if (sourceTimeMs > totalDuration) return duration;

        double mappedTime = sourceTimeMs;
        long sourceStart = 0L;
        long sourceEnd = 0L;

        for (int i = 0; i < times.size() - 1; i++) {
            long t0 = times.get(i);
            long t1 = times.get(i + 1);
            double speed = speeds.get(i);

            // Each span end is truncated to a whole number, so the summed ends can fall slightly
            // short of totalDuration. The tail block below covers that gap.
            sourceEnd = (long) (sourceStart + (t1 - t0) / speed);

            if (sourceTimeMs >= sourceStart && sourceTimeMs < sourceEnd) {
                double ratio = (double) (sourceTimeMs - sourceStart) / (sourceEnd - sourceStart);
                mappedTime = t0 + (t1 - t0) * ratio;
                break;
            }
            sourceStart = sourceEnd;
        }

        // 超出最后曲线段
        if (sourceTimeMs >= sourceEnd && !times.isEmpty()) {
            int n = times.size() - 1;
            // The ratio is forced to 0 when the last span end already equals totalDuration, which
            // avoids dividing by zero.
            double lastRatio = (totalDuration == sourceEnd) ? 0 : (sourceTimeMs - sourceEnd) * 1.0f / (totalDuration - sourceEnd);
            mappedTime = times.get(n) + (duration - times.get(n)) * lastRatio;
        }

        return (long) Math.max(0.0, Math.min(duration, mappedTime));
    }

    /**
     * 将进度值（0.0-1.0）转换为原始时间轴上的时间
     * 步骤：1. 调用 progressToTime 计算变速后的时间
     *      2. 调用 mapToPlayTime 将变速时间映射到原始时间轴
     */
    public long progressToPlayTime(float progress) {
        // 边界限制
        progress = Math.max(0.0f, Math.min(1.0f, progress));

        // 第一步：将进度转换为变速时间
        long sourceTime = progressToTime(progress);

        // 第二步：将变速时间映射到原始时间轴
        return mapToPlayTime(sourceTime);
    }

    /**
     * pointCount and controlPoints are kept. findSegment ignores pointCount once segmentCount is
     * 0.
     */
    public void reset() {
        this.points = null;
        this.segmentCount = 0;
        this.duration = 0L;
        this.totalDuration = 0L;
        this.lastTime = 0;
        this.times = null;
        this.speeds = null;
    }

    /**
     * Maps position 0..0.5 linearly to speed 0.2..1 and position 0.5..1 to speed 1..10. For
     * example, 0.75 gives 1 + 0.25 * 18 = 5.5.
     */
    private double positionToSpeed(double value) {
        value = Math.max(value, 0.0);
        value = Math.min(value, 1.0);
        if (value >= 0.5) {
            return 1.f + (value - 0.5f) * 9.f / 0.5f;
        } else {
            return 0.2f + value * 0.8f / 0.5f;
        }
    }

    /**
     * Inverse of positionToSpeed, with speeds clamped to 0.2..10. For example, 5.5 gives 0.75 and
     * 0.6 gives 0.25.
     */
    private double speedToPosition(double value) {
        value = Math.max(value, 0.2f);
        value = Math.min(value, 10.0);
        if (value >= 1.0) {
            return 0.5f + (value - 1.f) / 9.f * 0.5f;
        } else {
            return (value - 0.2f) / 0.8f * 0.5f;
        }
    }

    /**
     * The order is required: segmentSteps reads points and duration, and computeDuration reads the
     * lists that addEndpoints fills.
     */
    public synchronized void setPointList(List<CurvePoint> points, long newDuration) {
        this.points = CurvePoint.toDoubleArray(points);
        this.segmentCount = this.points.length / 2;
        this.duration = newDuration;
        this.allocateLists();
        this.addEndpoints();
        this.computeDuration();
    }

    /**
     * Stores the caller's array itself, so later writes to it change what segmentSteps and
     * setControlPoints read.
     */
    public synchronized void setPointArray(double[] points, long newDuration) {
        this.points = points;
        this.segmentCount = points.length / 2;
        this.duration = newDuration;
        this.allocateLists();
        this.addEndpoints();
        this.computeDuration();
    }

    void allocateLists() {
        int total = 0;
        for (int i = 0; i < segmentCount - 1; ++i) {
            total += this.segmentSteps(i);
        }
        // The extra slot is the final sample that addEndpoints appends after all spans.
        total += 1;
        pointCount = total;

        this.speeds = new ArrayList<>();
        this.times = new ArrayList<>();
    }

    void addEndpoints() {
        for (int i = 0; i < segmentCount - 1; ++i) {
            this.addSegment(i);
        }
        this.times.add(this.duration);
        // The last speed is the raw y of the final point, not a converted position.
        this.speeds.add(this.points[this.points.length - 1]);
    }

    void addSegment(int startIndex) {
        int steps = segmentSteps(startIndex);
        if (steps == 1) {
            this.times.add((long) (this.points[startIndex * 2] * duration));
            this.speeds.add(this.points[startIndex * 2 + 1]);
        } else {
            setControlPoints(startIndex);
            for (int step = 0; step < steps; step++) {
                // t runs from 0 up to, but not including, 1. The span's end point is therefore
                // emitted by the next span, or by addEndpoints for the last span.
                double t = ((double) step) / steps;
                double px = Math.pow(1.f - t, 3) * controlPoints[0][0]
                        + Math.pow(1.f - t, 2) * (3 * t) * controlPoints[1][0]
                        + 3 * Math.pow(t, 2) * (1.f - t) * controlPoints[2][0]
                        + Math.pow(t, 3) * controlPoints[3][0];
                double py = Math.pow(1.f - t, 3) * controlPoints[0][1]
                        + 3 * t * Math.pow(1.f - t, 2) * controlPoints[1][1]
                        + 3 * Math.pow(t, 2) * (1.f - t) * controlPoints[2][1]
                        + Math.pow(t, 3) * controlPoints[3][1];
                times.add((long) (px * duration));
                speeds.add(positionToSpeed(py));
            }
        }
    }

    /**
     * Both inner handles sit at the span's mid x, at the start and end heights, so the speed eases
     * flatly out of one point and into the next. For example, points (0.2, 1x) and (0.6, 5.5x)
     * become positions 0.5 and 0.75. At t = 0.5 this gives x 0.4 and y 0.625, which is speed 3.25.
     */
    void setControlPoints(int index) {
        double[] pointArray = new double[this.points.length];
        for (int i = 0; i < this.points.length; ++i) {
            if (i % 2 == 0) {
                pointArray[i] = this.points[i];
            } else {
                pointArray[i] = this.speedToPosition(this.points[i]);
            }
        }
        this.controlPoints[0][0] = pointArray[index * 2];
        this.controlPoints[0][1] = pointArray[index * 2 + 1];
        this.controlPoints[3][0] = pointArray[index * 2 + 2];
        this.controlPoints[3][1] = pointArray[index * 2 + 3];
        this.controlPoints[1][0] = (this.controlPoints[0][0] + this.controlPoints[3][0]) / 2;
        this.controlPoints[1][1] = this.controlPoints[0][1];
        this.controlPoints[2][0] = (this.controlPoints[0][0] + this.controlPoints[3][0]) / 2;
        this.controlPoints[2][1] = this.controlPoints[3][1];
    }

    /**
     * Inputs below zero and curves with no points return 0. Times at or past duration return the
     * final sample.
     */
    int findSegment(long timeMs) {
        if (timeMs < 0 || segmentCount <= 0) {
            return 0;
        }
        if (timeMs < duration) {
            for (int index = 0; index < times.size() - 1; index++) {
                if (timeMs >= times.get(index) && timeMs < times.get(index + 1)) {
                    return index;
                }
            }
        }
        return pointCount - 1;
    }

    /**
     * Spans whose two speeds are exactly equal get one sample. Other spans get one sample per
     * 10000 units of span length, clamped to 1..100. For example, a span of 0.1 to 0.15 over
     * 1000000 is 50000 long, which gives 5 samples.
     */
    int segmentSteps(int segmentIndex) {
        long segmentLength = (long) (duration * (points[(segmentIndex + 1) * 2] - points[segmentIndex * 2]));
        if (points[(segmentIndex + 1) * 2 + 1] == points[segmentIndex * 2 + 1]) {
            return 1;
        }
        int steps = (int) (segmentLength / 10000L);
        return (steps >= 1) ? (steps <= 100 ? steps : 100) : 1;
    }

    public void computeDuration() {
        double fastTime = 0.0;
        int index = 0;
        int limit = times.size() - 1;
        for (; index < limit; ++index) {
            fastTime += (times.get(index + 1) - times.get(index)) / speeds.get(index);
        }
        // After the loop, index points at the last sample. addEndpoints set its time to duration,
        // so this tail term adds zero.
        this.totalDuration = (long) (fastTime + (duration - times.get(index)) / speeds.get(index));
    }
}
