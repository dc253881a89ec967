/*
 * Two-stage frame buffer: offer stages frames, flush moves the whole batch to the synchronized
 * ready list, and poll takes from its head. size counts both stages.
 */
package app.audio;

import androidx.core.util.Pair;
import app.image.FrameBuffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FrameQueue {
    private final List<Pair<FrameBuffer, Long>> pendingAdd = new ArrayList<>();
    private final List<Pair<FrameBuffer, Long>> readyQueue = Collections.synchronizedList(new ArrayList<>());

    public boolean hasReady() {
        return !readyQueue.isEmpty();
    }

    public Pair<FrameBuffer, Long> poll() {
        if (!hasReady())
            return null;
        Pair<FrameBuffer, Long> frameTime = readyQueue.remove(0);
        return (frameTime == null || frameTime.second == null) ? null : frameTime;
    }

    public int size() {
        return readyQueue.size() + pendingAdd.size();
    }

    public boolean isPendingEmpty() {
        return pendingAdd.isEmpty();
    }

    public void offer(Pair<FrameBuffer, Long> data) {
        if (data == null || data.first == null || data.second == null) {
            return;
        }
        // Inserting at the front reverses each batch: offering A then B flushes as B, A. Pairs
        // with a null part are silently dropped.
        pendingAdd.add(0, data);
    }


    public void flush() {
        if (!pendingAdd.isEmpty()) {
            readyQueue.addAll(pendingAdd);
            pendingAdd.clear();
        }
    }
}
