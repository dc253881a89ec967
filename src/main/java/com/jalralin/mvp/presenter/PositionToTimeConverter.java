package com.jalralin.mvp.presenter;

import com.jalralin.instashot.common.EditableClip;
import com.jalralin.instashot.common.MediaClipManager;

/**
 * 将 SeekInfo 转换为时间戳。
 * <p>
 * 转换逻辑：
 * 1. 若 clipIndex 小于 -1 且 clip 对象不为空，则根据 clip 查找对应的实际片段索引，计算全局时间。
 * 2. 否则直接使用 clipIndex 计算时间。
 * 3. 若片段索引无效，时间戳为 0。
 * 4. 确保时间戳不会超过项目总时长。
 */
public class PositionToTimeConverter extends Mapper<SeekInfo, Long> {
    private final MediaClipManager clipManager;

    public PositionToTimeConverter(MediaClipManager clipManager) {
        this.clipManager = clipManager;
    }

    /**
     * 判断片段索引是否无效
     *
     * @param clipIndex 片段索引
     * @return 索引小于0或大于片段总数-1，则无效
     */
    private boolean isClipIndexInvalid(int clipIndex) {
        return clipIndex < 0 || clipIndex >= clipManager.getClipCount();
    }

    /**
     * 根据 SeekInfo 中的信息，计算时间戳。
     *
     * @param info SeekInfo 对象，包含片段索引、片段对象及局部时间
     * @return 时间戳
     */
    @Override
    public Long map(SeekInfo info) {
        long timestamp = 0;
        // 如果 clipIndex 小于 -1，尝试通过 clip 对象获取实际的片段索引
        if (info.index < -1 && info.clip != null) {
            int clipIndex = clipManager.indexOfClip(info.clip); // 获取片段的实际索引
            if (!isClipIndexInvalid(clipIndex)) {
                // 计算时间戳：片段的开始时间 + 局部时间
                timestamp = clipManager.getStartTime(clipIndex) + info.seekPosition;
            }
        } else {
            // 否则直接使用 clipIndex 来计算时间戳
            if (!isClipIndexInvalid(info.index)) {
                // 计算时间戳：片段的开始时间 + 局部时间
                timestamp = clipManager.getStartTime(info.index) + info.seekPosition;
            }
        }

        // 确保返回的时间戳不超过项目的总时长
        timestamp = Math.min(timestamp, clipManager.getTotalDuration() - 1);

        return timestamp;
    }
}
