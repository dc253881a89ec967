/*
 * Keeps a file's key-frame timestamps in per-minute KeyFrameBucket objects, keyed by begin time in
 * a concurrent map, and persists them as a JSON array. The constructor loads the file at once.
 * addKeyFrames files timestamps into buckets, the find methods walk buckets step by step, and save
 * writes everything back.
 */
package app.thumbnail.cache;

import com.google.gson.Gson;

import app.util.FileUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 关键帧缓存持久化
 */
public class KeyFrameCache {
    private ConcurrentHashMap<Integer, KeyFrameBucket> buckets;
    private String filePath;

    public KeyFrameCache(String cachePath) {
        this.filePath = cachePath;
        this.buckets = new ConcurrentHashMap<>();
        load();
    }

    private void loadFromJson(String jsonString) {
        // A bucket repeated in the file replaces an earlier one with the same begin time.
        KeyFrameBucket buckets[] = new Gson().fromJson(jsonString, KeyFrameBucket[].class);
        for (KeyFrameBucket bucket : buckets) {
            addBucket(bucket);
        }
    }

    private String toJson() {
        // Array order follows map iteration, not begin time.
        KeyFrameBucket buckets[] = new KeyFrameBucket[this.buckets.size()];
        int i = 0;
        for (Map.Entry<Integer, KeyFrameBucket> entry : this.buckets.entrySet()) {
            buckets[i] = entry.getValue();
            i++;
        }
        return new Gson().toJson(buckets);
    }

    public void addBucket(KeyFrameBucket bucket) {
        buckets.put(bucket.beginTime, bucket);
    }

    /**
     * 获取时间戳所在的缓存桶
     */
    public KeyFrameBucket getBucket(long timestamp) {
        // Divides by 1000 and floors to a multiple of 60000: 90500000 gives 90500 and then 60000.
        int key = (int) (timestamp / 1000L / 60000L * 60000L);
        return buckets.get(key);
    }

    /**
     * 查找时间戳之前的关键帧
     */
    public Long findKeyFrameBefore(long timestamp) {
        // Steps back by 60000 each time the bucket holds no floor; the first lookup that finds no
        // bucket ends the search with null.
        while (true) {
            KeyFrameBucket bucket = getBucket(timestamp);
            if (bucket == null) {
                return null;
            }
            Long keyFrame = bucket.findFloorKeyFrame(timestamp);
            if (keyFrame != null) {
                return keyFrame;
            }
            timestamp -= 60000L;
        }
    }

    /**
     * 查找时间戳之后的关键帧
     */
    public Long findKeyFrameAfter(long timestamp) {
        // Steps forward by 60000 each time the bucket holds nothing later; the first lookup that
        // finds no bucket ends the search with null.
        while (true) {
            KeyFrameBucket bucket = getBucket(timestamp);
            if (bucket == null) {
                return null;
            }
            Long keyFrame = bucket.findCeilKeyFrame(timestamp);
            if (keyFrame != null) {
                return keyFrame;
            }
            timestamp += 60000L;
        }
    }

    public void addKeyFrames(List<Long> keyFrames) {
        for (Long keyFrame : keyFrames) {
            KeyFrameBucket bucket = getBucket(keyFrame);
            if (bucket == null) {
                // Gives the same key as getBucket: floorToMinute(90500000) is 60000000, and
                // dividing by 1000 gives 60000.
                int beginTime = (int) (TimeUtils.floorToMinute(keyFrame) / 1000L);
                bucket = new KeyFrameBucket();
                bucket.beginTime = beginTime;
                addBucket(bucket);
            }
            try {
                // Skips duplicates; new values are appended, so the floor search relies on callers
                // adding them in ascending order.
                if (!bucket.keyFrames.contains(keyFrame)) {
                    bucket.keyFrames.add(keyFrame);
                }
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
        }
    }

    public Long getLastKeyFrame() {
        // Sorted so that the last entry is the latest minute.
        List<Integer> beginTimeList = new ArrayList<>(buckets.keySet());
        Collections.sort(beginTimeList);
        if (beginTimeList.isEmpty()) {
            return null;
        }
        int lastBeginTime = beginTimeList.get(beginTimeList.size() - 1);
        KeyFrameBucket bucket = buckets.get(lastBeginTime);
        if (bucket == null || bucket.keyFrames.isEmpty()) {
            return null;
        }
        // Takes the last element in list order of that bucket; an empty last bucket gives null
        // even if earlier buckets hold frames.
        return bucket.keyFrames.get(bucket.keyFrames.size() - 1);
    }

    public void load() {
        // A missing file leaves the map empty, and a parse failure is only printed, keeping
        // whatever buckets were added before it.
        if (filePath != null && FileUtils2.fileExists(filePath)) {
            try {
                loadFromJson(FileUtils2.readFileText(filePath));
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
        }
    }

    public void save() {
        if (filePath == null) {
            return;
        }
        // Nothing is written while the map is empty, so an existing file is not replaced by an
        // empty array.
        if (buckets.isEmpty()) {
            return;
        }
        try {
            FileUtils2.writeText(filePath, toJson());
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }
}
