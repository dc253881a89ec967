/*
 * Builds VideoTrackItems from clips and tests whether a track item still matches another item or a
 * clip. A match needs existing files, start and end times within one frame at 60 fps, and the same
 * media path. It also needs either equal speed-curve lists or, when there is no curve, speeds
 * within 0.001.
 */
package com.jalralin.instashot.videoengine;

import android.text.TextUtils;

import com.jalralin.instashot.player.CurvePoint;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class ClipUtils {

    /**
     * 1,000,000 / 60 in long arithmetic gives 16666 microseconds, the tolerance for start and end
     * times.
     */
    private static final long frameDurationUs = TimeUnit.SECONDS.toMicros(1) / 60;

    /**
     * Returns null if either argument is null. The item's clip info is a fresh ClipBase built from
     * clipInfo, while mediaInfo is stored as given.
     */
    public static VideoTrackItem createItem(VideoClip2 clipInfo, MediaInfo mediaInfo) {
        if (clipInfo == null || mediaInfo == null) {
            return null;
        }

        VideoTrackItem item = new VideoTrackItem();
        item.setMediaInfo(mediaInfo);
        item.setClipInfo(ClipBaseFactory.create(clipInfo));
        return item;
    }

    public static boolean isSameContent(VideoTrackItem item1, VideoTrackItem item2) {
        if (item1 == null || item2 == null || !item1.isValid() || !item2.isValid()) {
            return false;
        }
        // 比较裁剪时间/播放速度/素材路径是否相同
        long startTime = item1.getClipInfo().getStartTime();
        long endTime = item1.getClipInfo().getEndTime();
        float speed = item1.getClipInfo().getSpeed();
        List<CurvePoint> effects = item1.getClipInfo().getEffects();
        String path = item1.getClipInfo().getMediaInfo().getPath();
        // Holds item2's clip info; every comparison below measures item1's values against it.
        ClipBase item1ClipBase = item2.getClipInfo();

        // 比较速度曲线信息是否相同
        boolean isSameSpeedCurve;
        // When item1 has curve points, the lists must be equal element by element in order and the
        // plain speed is ignored. Otherwise the speeds must differ by at most 0.001.
        if (!item1.getClipInfo().getEffects().isEmpty()) {
            isSameSpeedCurve = effects.equals(item1ClipBase.getEffects());
        } else {
            isSameSpeedCurve = Math.abs(speed - item1ClipBase.getSpeed()) <= 1E-3F;
        }

        // Example: start times 1,000,000 and 1,016,666 pass the frame check, while 1,000,000 and
        // 1,016,667 fail it.
        return Math.abs(startTime - item1ClipBase.getStartTime()) <= frameDurationUs
                && Math.abs(endTime - item1ClipBase.getEndTime()) <= frameDurationUs
                && isSameSpeedCurve
                && TextUtils.equals(path, item1ClipBase.getPath());
    }

    /**
     * Both arguments must be non-null unless they are the same reference. Two invalid items count
     * as equivalent; one valid and one invalid do not.
     */
    public static boolean isEquivalent(VideoTrackItem item1, VideoTrackItem item2) {
        if (item1 == item2) {
            return true;
        }

        if (!item1.isValid() && !item2.isValid()) {
            return true;
        }

        if (item1.isValid() && !item2.isValid()) {
            return false;
        }

        if (!item1.isValid() && item2.isValid()) {
            return false;
        }

        return isSameContent(item1, item2);
    }

    public static boolean matchesClip(VideoClip2 clipInfo, VideoTrackItem item) {
        if (clipInfo == null || item == null) {
            return false;
        }
        if (!item.isValid()) {
            return false;
        }
        // 比较裁剪时间/播放速度/素材路径是否相同
        long startTime = clipInfo.getStartTime();
        long endTime = clipInfo.getEndTime();
        float speed = clipInfo.getSpeed();
        List<CurvePoint> effects = clipInfo.getCurveSpeedPoints();
        String path = clipInfo.getMediaInfo().getPath();
        ClipBase itemClipBase = item.getClipInfo();

        // 比较速度曲线信息是否相同
        boolean isSameSpeedCurve;
        if (clipInfo.hasSpeedPoints()) {
            isSameSpeedCurve = effects.equals(itemClipBase.getEffects());
        } else {
            isSameSpeedCurve = Math.abs(speed - itemClipBase.getSpeed()) <= 1E-3F;
        }

        return Math.abs(startTime - itemClipBase.getStartTime()) <= frameDurationUs
                && Math.abs(endTime - itemClipBase.getEndTime()) <= frameDurationUs
                && isSameSpeedCurve
                && TextUtils.equals(path, itemClipBase.getPath());
    }

}
