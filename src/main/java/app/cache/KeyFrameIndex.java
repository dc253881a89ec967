/*
 * In-memory index of video key-frame timestamps for one media file, grouped into slices by the
 * minute each frame falls in and mirrored to a JSON file. The constructor loads the file if it
 * exists, addKeyFrames fills slices as frames arrive, save writes them back, and the find methods
 * look up the nearest frame below or above a timestamp. Slice keys are minute starts in
 * milliseconds while frame times are in microseconds, so a frame at 125000000 lands in slice
 * 120000.
 */
package app.cache;

import app.util.FileUtils;
import app.util.FileUtils2;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KeyFrameIndex {
    public KeyFrameIndex(String path)
    {
        // filePath has to be set before load runs, because load reads it.
        this.filePath = path;
        slices = new ConcurrentHashMap<>();
        load();
    }

    public void load()
    {
        if (filePath == null || !FileUtils2.fileExists(filePath))
            return;
        try {
            loadFromJson(FileUtils2.readFileText(filePath));
        } catch (Throwable e) {
            // Read or parse failures are printed and swallowed, which leaves the index holding
            // whatever slices were added before the failure.
            e.printStackTrace();
        }
    }

    private void loadFromJson(String json)
    {
        Gson gson = new Gson();
        TimeSlice[] items = gson.fromJson(json, TimeSlice[].class);
        for (TimeSlice item : items) {
            putSlice(item);
        }
    }

    private String toJson()
    {
        Gson gson = new Gson();
        TimeSlice[] items = new TimeSlice[slices.size()];
        Iterator<Map.Entry<Integer, TimeSlice>> iterator =
                slices.entrySet().iterator();
        int i = 0;
        // Slices are written in map iteration order, not sorted by begin time.
        while (iterator.hasNext())
            items[i++] = iterator.next().getValue();
        return gson.toJson(items);
    }

    public void save()
    {
        if (filePath == null) return;
        // An empty index never writes, so it cannot replace an existing file with an empty array.
        if (slices.isEmpty()) return;
        try {
            FileUtils2.writeText(filePath, toJson());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void putSlice(TimeSlice slice)
    {
        slices.put(slice.beginTime, slice);
    }

    public void addKeyFrames(List<Long> keyFrames)
    {
        for (Long keyFrame : keyFrames) {
            TimeSlice slice = getSlice(keyFrame);
            if (slice == null) {
                long minute = TimeKeys.floorToMinute(keyFrame);
                slice = new TimeSlice();
                // beginTime is the minute start in milliseconds, the same key getSlice computes.
                slice.beginTime = (int) (minute / 1000L);
                putSlice(slice);
            }
            try {
                // Frames are appended in call order and duplicates are skipped; TimeSlice's binary
                // search expects ascending order, so frames should be added in ascending order.
                if (!slice.keyFrames.contains(keyFrame))
                    slice.keyFrames.add(keyFrame);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    // 找到向下最近的关键帧
    public Long findFloorKeyFrame(long timestamp)
    {
        Long result;
        do {
            TimeSlice slice = getSlice(timestamp);
            if (slice == null) return null;
            result = slice.findFloorKeyFrame(timestamp);
            if (result != null) break;
            // Each pass steps back by 60000 and tries again; the loop returns null as soon as no
            // slice exists for the current timestamp.
            timestamp -= 60000L;
        } while (true);
        return result;
    }

    // 找到向上最近的关键帧
    public Long findCeilKeyFrame(long timestamp)
    {
        Long result;
        do {
            TimeSlice slice = getSlice(timestamp);
            if (slice == null) return null;
            result = slice.findCeilKeyFrame(timestamp);
            if (result != null) break;
            timestamp += 60000L;
        } while (true);
        return result;
    }

    public TimeSlice getSlice(long timestamp)
    {
        // Microseconds become milliseconds and are then floored to the minute: 125000000 becomes
        // 125000, then 120000.
        int key = (int) (timestamp / 1000L / 60000L * 60000L);
        return slices.get(key);
    }

    public Long getLastKeyFrame()
    {
        List<Integer> keys = new ArrayList<>(slices.keySet());
        // Keys are sorted so the latest minute is picked; within that slice the last list element
        // is returned, and it is the latest frame only if frames were added in ascending order.
        Collections.sort(keys);
        if (keys.isEmpty()) return null;
        int key = keys.get(keys.size() - 1);
        TimeSlice timeSlice = slices.get(key);
        if (timeSlice == null || timeSlice.keyFrames.isEmpty()) return null;
        List<Long> times = timeSlice.keyFrames;
        return times.get(times.size() - 1);
    }

    private String filePath;
    private ConcurrentHashMap<Integer, TimeSlice> slices;
}
