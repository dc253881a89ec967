/*
 * Holds rendered frame buffers paired with a time value in two stages. pushPending inserts frames
 * at the front of a pending list, and moveToReady appends the whole batch to the ready list that
 * poll drains from the front; only the ready list is synchronized.
 */
package app.export;

import app.gl.TextureFrameBuffer;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 帧缓冲队列，管理待帧数据，分组帧数据
 * 用于倒叙视频拉取时的队列管理
 */
public class FrameQueue {

    private final List<Pair<TextureFrameBuffer, Long>> pending = new ArrayList<>();
    private final List<Pair<TextureFrameBuffer, Long>> ready = Collections.synchronizedList(new ArrayList<>());

    /**
     * 判断是否有缓存
     */
    public boolean hasReady() {
        return !ready.isEmpty();
    }

    /**
     * 拉取当前片段
     */
    public Pair<TextureFrameBuffer, Long> poll() {
        if (!hasReady()) {
            return null;
        }
        Pair<TextureFrameBuffer, Long> item = ready.remove(0);

        if (item != null && item.second != null) {
            return item;
        }
        return null;
    }

    /**
     * 总数大小
     */
    public int totalSize() {
        return ready.size() + pending.size();
    }

    /**
     * 是否为空
     */
    public boolean isPendingEmpty() {
        return pending.isEmpty();
    }

    /**
     * 输出片段
     */
    public void pushPending(Pair<TextureFrameBuffer, Long> buffer) {
        if (buffer != null && buffer.first != null && buffer.second != null) {
            // Inserting at index 0 reverses order: frames pushed as A, B, C reach the ready list
            // as C, B, A. Entries with a null buffer or time are dropped.
            pending.add(0, buffer);
        }
    }

    public void moveToReady() {
        if (!pending.isEmpty()) {
            ready.addAll(pending);
            pending.clear();
        }
    }
}
