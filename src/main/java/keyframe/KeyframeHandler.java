/*
 * Keeps an item's keyframes in step with its on-screen state. Capturing turns the item's current
 * transform into a value map, stored as a Keyframe keyed by time relative to the item's timeline
 * start. Applying turns a value map back into a matrix on the item. The public methods insert,
 * re-key, merge, prune and shift entries in the map the item owns, and most first call
 * sortKeyframes so that map is a TreeMap in ascending time. Lookups by time, and interpolated
 * values for playback, come from KeyframeUtils.
 */
package keyframe;

import android.graphics.Matrix;

import com.jalralin.graphicproc.graphicsitems.GraphicItem2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import strings.StringDecoder;

public abstract class KeyframeHandler<T extends GraphicItem2> {

    /**
     * Scratch matrix rebuilt by applyValues, which resets it before use so no transform carries
     * over between calls.
     */
    protected Matrix matrix = new Matrix();
    protected final T item;

    /**
     * Transient, so Java serialization and Gson's default settings skip these flags; enabled gates
     * applyKeyframesAt and updateKeyframe, and locked matters only when setLocked changes it from
     * true to false.
     */
    protected transient boolean enabled = true;
    protected transient boolean locked = false;

    /**
     * Package-private, so only subclasses in this package can construct a handler.
     */
    KeyframeHandler(T item) {
        this.item = item;
    }

    /**
     * Inserts a keyframe at specified time, based on the current state of the item.
     */
    private void insertKeyframe(long time) {
        // Keyframes are keyed by time relative to the timeline start: with start 1000, time 1500
        // is stored at 500, and any time before the start is ignored.
        long relativeTime = time - item.getTimelineStart();
        if (relativeTime < 0) {
            return;
        }

        Map<Long, Keyframe> keyframes = item.getKeyframes();
        sortKeyframes();

        Keyframe keyframe = new Keyframe();
        keyframe.setValues(captureValues());
        keyframe.setTime(relativeTime);
        // put replaces any keyframe already stored at the same relative time.
        keyframes.put(relativeTime, keyframe);
    }

    /**
     * Sorts keyframes in ascending time order.
     */
    private void sortKeyframes() {
        Map<Long, Keyframe> keyframes = item.getKeyframes();
        // An existing TreeMap is left as it is; any other map is copied into a new TreeMap,
        // ordered by ascending time, and handed back to the item.
        if (!(keyframes instanceof TreeMap)) {
            TreeMap<Long, Keyframe> sorted = new TreeMap<>(keyframes);
            item.setKeyframes(sorted);
        }
    }

    /**
     * Moves a keyframe from an old time to a new time, updating properties.
     */
    private void moveKeyframe(long newTime, long oldTime) {
        long relativeTime = newTime - item.getTimelineStart();
        if (relativeTime < 0) {
            return;
        }

        Map<Long, Keyframe> keyframes = item.getKeyframes();
        sortKeyframes();

        // Values are captured fresh rather than copied from the old keyframe, so the moved
        // keyframe holds the item's current state.
        Keyframe keyframe = new Keyframe();
        keyframe.setValues(captureValues());
        keyframe.setTime(relativeTime);

        // oldTime is already relative: with start 1000, newTime 1800 and oldTime 700, the entry at
        // 700 is removed and the new one stored at 800; when the times match, put simply
        // overwrites.
        if (relativeTime != oldTime) {
            keyframes.remove(oldTime);
        }
        keyframes.put(relativeTime, keyframe);
    }

    /**
     * Inserts a new keyframe or moves an existing keyframe at the specified time.
     */
    public void toggleKeyframe(long time) {
        if ((time - item.getTimelineStart()) < 0) {
            return;
        }

        sortKeyframes();

        // Any keyframe returned for time counts as present, so it is recaptured and moved to time
        // instead of a second one being added.
        if (!hasKeyframeAt(time)) {
            insertKeyframe(time);
        } else {
            updateKeyframe(time);
        }
    }

    /**
     * Applies animated properties to the item based on interpolated values from keyframes.
     */
    protected synchronized void applyValues(Map<String, Object> values) {
        float rotation = KeyframeValues.getFloat(values, StringDecoder.decode("", ""));
        float scale = KeyframeValues.getFloat(values, StringDecoder.decode("", ""));
        float[] position = KeyframeValues.getFloatArray(values, StringDecoder.decode("", ""));
        float[] ps = item.getLocalPoints();

        // Without at least an x and y target the item is left untouched; missing rotation or scale
        // entries read as 0.
        if (position == null || position.length < 2) {
            return;
        }

        // ps[8] and ps[9] serve as the current reference point, and this offset moves it onto the
        // target position.
        float dX = position[0] - ps[8];
        float dY = position[1] - ps[9];

        // Translating first means scale and rotation pivot on the target position, where the
        // reference point now sits; the angle is in degrees, as Matrix.postRotate expects.
        matrix.reset();
        matrix.postTranslate(dX, dY);
        matrix.postScale(scale, scale, position[0], position[1]);
        matrix.postRotate(rotation, position[0], position[1]);

        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);
        item.applyMatrixValues(matrixValues);
    }

    /**
     * Captures current item state as keyframe values.
     */
    protected synchronized Map<String, Object> captureValues() {
        // A new map each call, so callers and subclasses can add entries without touching earlier
        // keyframes; the matrix is stored as its nine values.
        HashMap<String, Object> values = new HashMap<>();
        KeyframeValues.putDouble(values, StringDecoder.decode("", ""), item.getRotationAngle());
        KeyframeValues.putDouble(values, StringDecoder.decode("", ""), item.getScaleFactor());
        KeyframeValues.putFloatArray(values, StringDecoder.decode("", ""), item.getCenterCoords());
        KeyframeValues.putFloatArray(values, StringDecoder.decode("", ""), item.getTranslation());
        KeyframeValues.putMatrix(values, StringDecoder.decode("", ""), item.getMatrix());
        return values;
    }

    /**
     * Finds the best match keyframe for given time.
     */
    public Keyframe findKeyframe(long time) {
        List<Keyframe> keyframes = findKeyframes(time);
        // Returns null when no keyframe matches, otherwise the first one KeyframeUtils returns.
        if (keyframes.isEmpty()) {
            return null;
        }
        return keyframes.get(0);
    }

    public List<Keyframe> findKeyframes(long time) {
        return KeyframeUtils.findNearbyKeyframes(time, item);
    }

    public boolean hasKeyframeAt(long time) {
        return !findKeyframes(time).isEmpty();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void removeOutOfRangeKeyframes() {
        long startTime = item.getTimelineStart();
        long endTime = item.getTimelineEnd();

        // Removal goes through the iterator so the map can change while looping without a
        // ConcurrentModificationException; keyframes exactly at the start or end are kept.
        Iterator<Map.Entry<Long, Keyframe>> iterator = item.getKeyframes().entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, Keyframe> entry = iterator.next();
            long keyframeTime = KeyframeUtils.getKeyframeTime(item, entry.getValue());
            if (keyframeTime < startTime || keyframeTime > endTime) {
                iterator.remove();
            }
        }
    }

    public void removeKeyframeAt(long time) {
        sortKeyframes();
        Keyframe keyframe = findKeyframe(time);
        if (keyframe == null) {
            return;
        }
        Map<Long, Keyframe> keyframes = item.getKeyframes();
        long keyframeTime = KeyframeUtils.getKeyframeTime(item, keyframe);

        // Neighbours are searched from one unit before and one unit after the keyframe's own time.
        Keyframe beforeKeyframe = KeyframeUtils.findKeyframeBefore(item, keyframeTime - 1);
        Keyframe afterKeyframe = KeyframeUtils.findKeyframeAfter(item, keyframeTime + 1);

        // apply interpolated/nearby values before removing the keyframe
        Map<String, Object> applyValues;
        // Before the keyframe goes, the item is set to what playback would show without it. That
        // is values interpolated between both neighbours at the current position, or the single
        // neighbour's values; with no neighbours nothing is applied.
        if (beforeKeyframe != null && afterKeyframe != null) {
            float percent = KeyframeUtils.getInterpolationProgress(item, beforeKeyframe, afterKeyframe, item.getPosition());
            applyValues = KeyframeUtils.interpolateProperties(beforeKeyframe, afterKeyframe, percent);
            applyValues(applyValues);
        } else if (afterKeyframe != null) {
            applyValues = afterKeyframe.getValues();
            applyValues(applyValues);
        } else if (beforeKeyframe != null) {
            applyValues = beforeKeyframe.getValues();
            applyValues(applyValues);
        }

        // Removed by its stored relative time, which is the map key insertKeyframe and
        // moveKeyframe use.
        keyframes.remove(keyframe.getTime());
    }

    public synchronized void applyKeyframesAt(long time) {
        if (!isEnabled()) {
            return;
        }

        // if out of bounds, return
        if (time < item.getTimelineStart() || time > item.getTimelineEnd()) {
            return;
        }

        // The bounds check is inclusive, so a time equal to the start or end still applies; an
        // empty result from KeyframeUtils leaves the item as is.
        Map<String, Object> values = KeyframeUtils.getPropertiesAt(time, item);
        if (values.isEmpty()) {
            return;
        }
        applyValues(values);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void toggleKeyframeChecked(long time) {
        if ((time - item.getTimelineStart()) < 0) {
            return;
        }

        sortKeyframes();

        // Unlike toggleKeyframe, this never creates the first keyframe: with an empty map it
        // returns without changes.
        if (item.getKeyframeCount() == 0) {
            return;
        }

        if (!hasKeyframeAt(time)) {
            insertKeyframe(time);
        } else {
            updateKeyframe(time);
        }
    }

    public void setLocked(boolean locked) {
        // Only a change from locked to unlocked refits the item to the canvas with its width and
        // height; locking, or setting the same value again, just stores the flag.
        if (this.locked && !locked) {
            // was locked, became unlocked
            KeyframeUtils.fitItemToCanvas(item, item.getWidth(), item.getHeight());
        }
        this.locked = locked;
    }

    public void updateKeyframe(long time) {
        if ((time - item.getTimelineStart()) < 0) {
            return;
        }
        if (!isEnabled()) {
            return;
        }

        // The found keyframe's stored time is passed as oldTime, so the keyframe matched for time
        // is re-keyed to time's relative value with freshly captured values.
        Keyframe keyframe = findKeyframe(time);
        if (keyframe == null) {
            return;
        }
        sortKeyframes();
        moveKeyframe(time, keyframe.getTime());
    }


    public void resetKeyframeValues(long time) {
        sortKeyframes();
        List<Keyframe> nearbyKeyframes = KeyframeUtils.findNearbyKeyframes(time, item);
        if (nearbyKeyframes.isEmpty()) {
            return;
        }

        // This start-time check comes after the lookup, but either way the method returns before
        // changing anything.
        if ((time - item.getTimelineStart()) < 0) {
            return;
        }

        Keyframe keyframe = nearbyKeyframes.get(0);
        Map<String, Object> values = keyframe.getValues();
        // KeyframeUtils.updateExistingKeys edits the keyframe's own map in place with a fresh
        // capture, so setValues stores the same map again.
        KeyframeUtils.updateExistingKeys(values, captureValues());
        keyframe.setValues(values);
    }

    public void mergeKeyframeValues(long time) {
        sortKeyframes();
        List<Keyframe> nearbyKeyframes = KeyframeUtils.findNearbyKeyframes(time, item);
        if (nearbyKeyframes.isEmpty()) {
            return;
        }

        if ((time - item.getTimelineStart()) < 0) {
            return;
        }

        Keyframe keyframe = nearbyKeyframes.get(0);

        Map<String, Object> values = keyframe.getValues();
        // Same flow as resetKeyframeValues, but the fresh capture is combined through
        // KeyframeUtils.copyTransformKeys.
        KeyframeUtils.copyTransformKeys(values, captureValues());
        keyframe.setValues(values);
    }

    public void shiftKeyframes(long diffTime) {
        TreeMap<Long, Keyframe> keyframes = new TreeMap<>();
        for (Map.Entry<Long, Keyframe> entry : item.getKeyframes().entrySet()) {
            // A positive diffTime moves keyframes earlier: with times 200 and 500 and diffTime
            // 300, the first becomes -100 and is dropped, and the second moves to 200.
            long time = entry.getValue().getTime() - diffTime;
            if (time < 0) {
                continue;
            }

            // Kept keyframes have their time changed in place, so Keyframe objects held elsewhere
            // see the new time; dropped ones keep their old time.
            entry.getValue().setTime(time);
            keyframes.put(time, entry.getValue());
        }

        // The new map is already a TreeMap, so ascending order holds without another sort.
        item.replaceKeyframes(keyframes);
    }
}
