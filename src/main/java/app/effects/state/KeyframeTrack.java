/*
 * Records and replays transform snapshots of one graphic item as keyframes. The keyframes live on
 * the item itself, in a map keyed by offset in time from the item's start time. Write paths
 * capture the item's current values into a KeyframeData under that offset, either adding a new
 * entry or replacing the nearby one. Read paths ask KeyframeLayout for interpolated properties and
 * push them back through applyValues. Most mutators first convert the item's map to a TreeMap so
 * entries stay ordered by offset, and they ignore times before the item starts.
 */
package app.effects.state;

import android.graphics.Matrix;

import com.jalralin.graphicproc.graphicsitems.GraphicItem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class KeyframeTrack<T extends GraphicItem> {
    protected final T item;

    /**
     * Scratch matrix reused by applyValues, which resets it on every call.
     */
    protected Matrix matrix = new Matrix();

    /**
     * Transient, so both flags are skipped by Java serialization and come back with their field
     * initialiser values.
     */
    protected transient boolean enabled = true;
    protected transient boolean editing = false;

    public KeyframeTrack(T item) {
        this.item = item;
    }

    private void addKeyframe(long time) {
        // For example, start 1000 and time 1500 give offset 500. An existing entry with the same
        // offset is replaced by the put below.
        long relativeOffsetUs = time - item.getStartTime();
        if (relativeOffsetUs < 0) return; // 屏蔽负offset
        Map<Long, KeyframeData> keyframes = item.getKeyframes();
        ensureSortedKeyframes();
        KeyframeData newKeyframe = new KeyframeData();
        newKeyframe.setProperties(captureValues());
        newKeyframe.setOffset(relativeOffsetUs);
        keyframes.put(relativeOffsetUs, newKeyframe);
    }

    private void ensureSortedKeyframes() {
        Map<Long, KeyframeData> map = item.getKeyframes();
        if (!(map instanceof TreeMap)) {
            // Copying into a TreeMap orders the entries by ascending offset. The copy is then
            // stored on the item, so later calls see the sorted map.
            TreeMap<Long, KeyframeData> itemsMap = new TreeMap<>();
            itemsMap.putAll(map);
            item.setKeyframes(itemsMap);
        }
    }

    private void moveKeyframe(long time, long beginTime) {
        long relativeOffsetUs = time - item.getStartTime();
        if (relativeOffsetUs < 0) return; // 屏蔽负offset
        Map<Long, KeyframeData> keyframes = item.getKeyframes();
        ensureSortedKeyframes();
        // The snapshot is the item's current state, not the values of the keyframe being moved.
        KeyframeData newKeyframe = new KeyframeData();
        newKeyframe.setProperties(captureValues());
        newKeyframe.setOffset(relativeOffsetUs);
        // beginTime is an offset, so it is compared with relativeOffsetUs; the new entry is put
        // under relativeOffsetUs either way.
        if (relativeOffsetUs != beginTime) {
            keyframes.remove(beginTime);
        }
        // put new keyframe
        keyframes.put(relativeOffsetUs, newKeyframe);
    }

    /**
     * 插入、更新或修改KeyFrame
     *
     * @param time absolute time
     */
    public void setKeyframe(long time) {
        long relativeOffsetUs = time - item.getStartTime();
        if (relativeOffsetUs < 0) return;
        ensureSortedKeyframes();
        // If a keyframe is nearby, updateKeyframe moves it to exactly this time with fresh values
        // instead of adding a second one.
        if (!hasKeyframe(time)) {
            addKeyframe(time);
        } else {
            updateKeyframe(time);
        }
    }

    /**
     * 将属性值应用到 item 上
     */
    protected synchronized void applyValues(Map<String, Object> map) {
        float rotation = PropertyUtils.getFloatProperty(map, "rotate");
        float scale = PropertyUtils.getFloatProperty(map, "scale");
        float[] center = PropertyUtils.getFloatArrayProperty(map, "center");
        // Indices 8 and 9 of the original points are moved onto the stored centre. Scale and
        // rotation are then applied about that centre, in that order.
        final float[] srcPoints = item.getOriginalPoints(); // 原始坐标点
        // Without a centre the method returns and leaves the item's matrix unchanged, even though
        // rotation and scale were already read.
        if (center == null || center.length < 2)
            return;
        // For example, source point (50,40) and centre (100,80) give a translation of (50,40).
        float translateX = center[0] - srcPoints[8];
        float translateY = center[1] - srcPoints[9];
        matrix.reset();
        matrix.postTranslate(translateX, translateY);
        matrix.postScale(scale, scale, center[0], center[1]);
        matrix.postRotate(rotation, center[0], center[1]);
        float[] values = new float[9];
        matrix.getValues(values);
        item.setMatrixValues(values);
    }

    protected synchronized Map<String, Object> captureValues() {
        // A fresh map is built on each call, so subclasses can add keys to it and each keyframe
        // gets its own map.
        HashMap<String, Object> values = new HashMap<>();
        PropertyUtils.putDoubleProperty(values, "rotate", item.getRotation());
        PropertyUtils.putDoubleProperty(values, "scale", item.getPointScale());
        PropertyUtils.putFloatArrayProperty(values, "center", item.getCenterCoords());
        PropertyUtils.putFloatArrayProperty(values, "translate", item.getCenterOffset());
        PropertyUtils.putMatrixProperty(values, "matrix", item.getMatrix());
        return values;
    }

    /**
     * 查找某个Keyframe
     */
    public KeyframeData getKeyframe(long time) {
        List<KeyframeData> nearbyKeyframes = getKeyframes(time);
        if (nearbyKeyframes.isEmpty()) return null;
        // Only the first nearby keyframe is returned, and null when there is none.
        return nearbyKeyframes.get(0);
    }

    public List<KeyframeData> getKeyframes(long time) {
        return KeyframeLayout.findNearbyKeyframes(time, item);
    }

    public boolean hasKeyframe(long time) {
        return !getKeyframes(time).isEmpty();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void removeOutOfRangeKeyframes() {
        long st = item.getStartTime();
        long et = item.getEndTime();
        Iterator<Map.Entry<Long, KeyframeData>> iterator = item.getKeyframes().entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, KeyframeData> entry = iterator.next();
            // The offset key is converted back to absolute time. Entries are kept only within the
            // inclusive range from start to end.
            long timeUs = KeyframeLayout.getKeyframeTime(item, entry.getValue());
            if (timeUs >= st && timeUs <= et) {
                continue;
            }
            // Removing through the iterator allows deletion while iterating over the map's entry
            // set.
            iterator.remove();
        }
    }

    /**
     * 删除当前关键帧
     */
    public void removeKeyframe(long time) {
        ensureSortedKeyframes();
        KeyframeData keyframeToRemove = getKeyframe(time);
        if (keyframeToRemove == null) return;
        final Map<Long, KeyframeData> keyframes = this.item.getKeyframes();
        final long kfTime = KeyframeLayout.getKeyframeTime(item, keyframeToRemove);
        // Using kfTime-1 and kfTime+1 keeps the keyframe being removed out of the neighbour
        // search.
        KeyframeData prevKeyframe = KeyframeLayout.findKeyframeAtOrBefore(item, kfTime - 1);
        KeyframeData nextKeyframe = KeyframeLayout.findKeyframeAtOrAfter(item, kfTime + 1);
        Map<String, Object> fixedValue;
        if (prevKeyframe != null && nextKeyframe != null) {
            // 处于中间，按当前时间在 prevKeyframe 和 nextKeyframe 之间插值
            float progress = KeyframeLayout.getInterpolatedProgress(item, prevKeyframe, nextKeyframe, item.getTime());
            fixedValue = KeyframeLayout.interpolateProperties(prevKeyframe, nextKeyframe, progress);
            applyValues(fixedValue);
        } else
            // 只有后继，取 后继的值
            if (nextKeyframe != null) {
                fixedValue = nextKeyframe.getProperties();
                applyValues(fixedValue);
            } else
                // 只有前驱，取 前驱的值
                if (prevKeyframe != null) {
                    fixedValue = prevKeyframe.getProperties();
                    applyValues(fixedValue);
                }
        // 校正一次后再移除
        keyframes.remove(keyframeToRemove.getOffset());
    }

    /**
     * 根据关键帧更新item的properties
     */
    public synchronized void applyKeyframeAt(long timeUs) {
        if (!isEnabled()) return; // 只有关键帧处于激活状态才执行操作
        // The range check is inclusive at both ends. An empty result leaves the item untouched.
        if (timeUs < item.getStartTime() || timeUs > item.getEndTime()) return;
        Map<String, Object> result = KeyframeLayout.getPropertiesAtTime(timeUs, item);
        if (!result.isEmpty()) {
            applyValues(result);
        }
    }

    /**
     * 利用enabled标记来暂停和回复关键帧功能
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 已有关键帧时，插入或更新KeyFrame
     *
     * @param time absolute time
     */
    public void toggleKeyframe(long time) {
        long relativeOffsetUs = time - item.getStartTime();
        if (relativeOffsetUs < 0) return;
        ensureSortedKeyframes();
        // Unlike setKeyframe, this method never creates the first keyframe of an item.
        if (item.getKeyframeCount() == 0) { // 没有关键帧时不做处理
            return;
        }
        if (!hasKeyframe(time)) {
            addKeyframe(time);
        } else {
            updateKeyframe(time);
        }
    }

    /**
     * 设置编辑状态
     */
    public void setEditing(boolean editing) {
        // Fitting happens only on the change from editing to not editing; repeated false calls do
        // nothing.
        if (this.editing && !editing) {
            // 如果之前处于编辑状态，结束后调用fitItem调整位置
            KeyframeLayout.fitItemToLayout(item, item.getLayoutWidth(), item.getLayoutHeight());
        }
        this.editing = editing;
    }

    public void updateKeyframe(long atTime) {
        long relativeOffsetUs = atTime - item.getStartTime();
        if (relativeOffsetUs < 0) return;
        if (!isEnabled()) return;
        KeyframeData keyframeAtPosition = getKeyframe(atTime);
        if (keyframeAtPosition == null) return;
        ensureSortedKeyframes();
        // For example, with a nearby keyframe at offset 480 and atTime at offset 500, the entry at
        // 480 is removed and a new one is stored at 500.
        moveKeyframe(atTime, keyframeAtPosition.getOffset());
    }

    /**
     * 用当前属性值更新关键帧
     */
    public void addValuesToKeyframe(long timeUs) {
        ensureSortedKeyframes();
        List<KeyframeData> keyframes = KeyframeLayout.findNearbyKeyframes(timeUs, item);
        if (keyframes.isEmpty()) return;
        // The lookup above already ran before this negative-offset check.
        if (timeUs - item.getStartTime() < 0) return;
        KeyframeData keyframeData = keyframes.get(0);
        Map<String, Object> currentMap = keyframeData.getProperties();
        // The keyframe's existing map and a fresh capture go to the KeyframeLayout helper, and
        // that same map is stored back on the keyframe.
        KeyframeLayout.copyExistingPropertyKeys(currentMap, captureValues());
        keyframeData.setProperties(currentMap);
    }

    /**
     * 用当前属性值覆盖关键帧
     */
    public void overwriteKeyframeValues(long time) {
        ensureSortedKeyframes();
        List<KeyframeData> keyframes = KeyframeLayout.findNearbyKeyframes(time, item);
        if (keyframes.isEmpty()) return;
        if (time - item.getStartTime() < 0) return;
        KeyframeData keyframeData = keyframes.get(0);
        Map<String, Object> currentMap = keyframeData.getProperties();
        // This differs from addValuesToKeyframe only in the KeyframeLayout helper used for the
        // merge.
        KeyframeLayout.copyPropertyKeys(currentMap, captureValues());
        keyframeData.setProperties(currentMap);
    }

    /**
     * 移位所有的关键帧信息
     */
    public void shiftKeyframes(long offset) {
        final Map<Long, KeyframeData> items = item.getKeyframes();
        Map<Long, KeyframeData> newItems = new TreeMap<>();
        for (Map.Entry<Long, KeyframeData> entry : items.entrySet()) {
            // A positive offset moves keyframes earlier. For example, a shift of 200 turns offset
            // 300 into 100 and drops offset 100, which would become -100.
            long newOffset = entry.getValue().getOffset() - offset;
            if (newOffset < 0) continue;
            // Kept KeyframeData objects are changed in place. Dropped ones keep their old offset
            // but are left out of the new map.
            entry.getValue().setOffset(newOffset);
            newItems.put(newOffset, entry.getValue());
        }
        item.replaceKeyframes(newItems);
    }
}
