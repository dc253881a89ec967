package keyframe;

import app.effects.state.KeyframeData;
import app.effects.state.PropertyUtils;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.SizeF;

import app.image.ImageUtils;

import com.jalralin.graphicproc.graphicsitems.BorderedGraphicItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemUtils;
import com.jalralin.graphicproc.graphicsitems.ItemTypes;
import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.ImageItem4;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import strings.StringDecoder;

public class KeyframeUtils {
    private static final String TAG = StringDecoder.decode("", "");
    private static final Map<String, Object> emptyMap = new HashMap<>();

    private static void fitToCanvas(GraphicItem item, int canvasWidth, int canvasHeight) {
        if (item == null) return;
        Map<Long, KeyframeData> keyframes = item.getKeyframes();
        if (keyframes.isEmpty()) return;

        float[] currentValues = new float[9];
        item.getMatrix().getValues(currentValues);

        for (Map.Entry<Long, KeyframeData> entry : keyframes.entrySet()) {
            KeyframeData keyframe = entry.getValue();
            RectF bounds = getBoundsRect(item, keyframe);
            float height = getHeight(item, keyframe);
            float width = getWidth(item, keyframe);
            Matrix localMatrix = getMatrix(item, keyframe);
            if (bounds == null || height == 0 || width == 0 || localMatrix == null) continue;

            float centerX = bounds.centerX();
            float centerY = bounds.centerY();

            float minScale = Math.min(canvasWidth, canvasHeight) / Math.min(height, width);

            float[] srcTriangle = item.getOriginalPoints();
            float[] dstTriangle = new float[10];

            float offsetX = canvasWidth * centerX / height - centerX;
            float offsetY = canvasHeight * centerY / width - centerY;
            localMatrix.postTranslate(offsetX, offsetY);

            localMatrix.mapPoints(dstTriangle, srcTriangle);
            RectF newBounds = boundsFromPoints(dstTriangle);
            localMatrix.postScale(minScale, minScale, newBounds.centerX(), newBounds.centerY());

            PropertyUtils.putMatrixProperty(keyframe.getProperties(), StringDecoder.decode("", ""), localMatrix);
            saveBounds(item, keyframe, newBounds);
            PropertyUtils.putDoubleProperty(keyframe.getProperties(), StringDecoder.decode("", ""), canvasWidth);
            PropertyUtils.putDoubleProperty(keyframe.getProperties(), StringDecoder.decode("", ""), canvasHeight);

            float[] results = new float[9];
            localMatrix.getValues(results);
            item.setMatrixValues(results);
            ((BorderedGraphicItem) item).onTransformChanged();

            item.getController().updateKeyframe(item.getSourceStart() + entry.getKey());
        }

        item.setMatrixValues(currentValues);
        ((BorderedGraphicItem) item).onTransformChanged();

    }

    private static void fitToCanvasRelative(GraphicItem item, int canvasWidth, int canvasHeight) {
        if (item == null) return;
        Map<Long, KeyframeData> keyframes = item.getKeyframes();
        if (keyframes.isEmpty()) return;

        float[] currentValues = new float[9];
        item.getMatrix().getValues(currentValues);
        for (Map.Entry<Long, KeyframeData> entry : keyframes.entrySet()) {
            KeyframeData keyframe = entry.getValue();
            RectF bounds = getBoundsRect(item, keyframe);
            float height = getHeight(item, keyframe);
            float width = getWidth(item, keyframe);
            Matrix localMatrix = getMatrix(item, keyframe);
            if (bounds == null || height == 0 || width == 0 || localMatrix == null) continue;

            float centerX = bounds.centerX();
            float centerY = bounds.centerY();

            // Scale factor
            float minScale = (float) Math.min(canvasWidth, canvasHeight) / Math.min(height, width);

            // Translation offsets
            float offsetX = ((float) canvasWidth / height - 1f) * centerX;
            float offsetY = ((float) canvasHeight / width - 1f) * centerY;
            localMatrix.postTranslate(offsetX, offsetY);

            // Recalculate bounds
            float[] srcTriangle = item.getOriginalPoints();
            float[] dstTriangle = new float[10];

            localMatrix.mapPoints(dstTriangle, srcTriangle);
            RectF newBounds = boundsFromPoints(dstTriangle);

            localMatrix.postScale(minScale, minScale, newBounds.centerX(), newBounds.centerY());
            PropertyUtils.putMatrixProperty(keyframe.getProperties(), StringDecoder.decode("", ""), localMatrix);
            saveBounds(item, keyframe, newBounds);
            PropertyUtils.putDoubleProperty(keyframe.getProperties(), StringDecoder.decode("", ""), canvasWidth);
            PropertyUtils.putDoubleProperty(keyframe.getProperties(), StringDecoder.decode("", ""), canvasHeight);

            float[] results = new float[9];
            localMatrix.getValues(results);
            item.setMatrixValues(results);
            ((BorderedGraphicItem) item).onTransformChanged();

            item.getController().updateKeyframe(item.getSourceStart() + entry.getKey());
        }
        item.setMatrixValues(currentValues);
        ((BorderedGraphicItem) item).onTransformChanged();
    }

    public static void clearAnimationKeys(GraphicItem item) {
        final List<String> animationKeys = new ArrayList<>();
        animationKeys.add(StringDecoder.decode("", ""));
        animationKeys.add(StringDecoder.decode("", ""));
        animationKeys.add(StringDecoder.decode("", ""));
        animationKeys.add(StringDecoder.decode("", ""));
        animationKeys.add(StringDecoder.decode("", ""));
        animationKeys.add(StringDecoder.decode("", ""));
        animationKeys.add(StringDecoder.decode("", ""));
        animationKeys.add(StringDecoder.decode("", ""));
        animationKeys.add(StringDecoder.decode("", ""));

        Map<Long, KeyframeData> keyframes = item.getKeyframes();
        if (keyframes.isEmpty()) return;
        for (Map.Entry<Long, KeyframeData> entry : keyframes.entrySet()) {
            KeyframeData keyframe = entry.getValue();
            for (String key : animationKeys) {
                keyframe.getProperties().remove(key);
            }

        }
    }

    private static List<KeyframeData> findSurroundingKeyframes(long playhead, GraphicItem item) {
        Map<Long, KeyframeData> keyframes = item.getKeyframes();
        List<Long> keyframeTimes = new ArrayList<>(keyframes.keySet());
        List<KeyframeData> surroundingKeyframes = new ArrayList<>();
        for (int i = 0; i < keyframeTimes.size() - 1; i++) {
            if (keyframes.get(keyframeTimes.get(i)) == null || keyframes.get(keyframeTimes.get(i + 1)) == null)
                continue;
            long startTime = getKeyframeTime(item, keyframes.get(keyframeTimes.get(i)));
            long endTime = getKeyframeTime(item, keyframes.get(keyframeTimes.get(i + 1)));
            if (playhead >= startTime && playhead <= endTime) {
                surroundingKeyframes.add(keyframes.get(keyframeTimes.get(i)));
                surroundingKeyframes.add(keyframes.get(keyframeTimes.get(i + 1)));
                return surroundingKeyframes;
            }
        }
        return null;
    }

    private static double computeFitScale(ImageItem4 item, KeyframeData keyframe) {
        float originalRatio = item.getAspectRatio();
        double scaleX = PropertyUtils.getDoubleProperty(keyframe, StringDecoder.decode("", ""));
        double scaleY = PropertyUtils.getDoubleProperty(keyframe, StringDecoder.decode("", ""));
        SizeF fitSize = ImageUtils.fitSizeToRatio(
                getHeight(item, keyframe),
                getWidth(item, keyframe),
                originalRatio
        );

        double scaledFitWidth = Math.min(getHeight(item, keyframe), fitSize.getWidth()) * scaleX;
        double scaledFitHeight = Math.min(getHeight(item, keyframe), fitSize.getWidth()) * scaleY;
        // Height expressed in width units through the aspect ratio
        double heightAsWidth = scaledFitHeight / originalRatio;
        double minSide = Math.min(scaledFitWidth, heightAsWidth);

        return (scaledFitWidth > heightAsWidth ? minSide * originalRatio : minSide)
                / Math.min(getHeight(item, keyframe), fitSize.getWidth());
    }

    private static RectF getBoundsRect(GraphicItem item, KeyframeData keyframe) {
        if (item == null || keyframe == null) return null;
        float[] bounds = PropertyUtils.getItemFloatArrayProperty(keyframe, StringDecoder.decode("", ""));
        if (bounds != null) {
            if (bounds.length < 4) return null;
            RectF boundsRect = new RectF();
            boundsRect.left = bounds[0];
            boundsRect.top = bounds[1];
            boundsRect.right = bounds[2];
            boundsRect.bottom = bounds[3];
            return boundsRect;
        }
        return null;
    }

    private static double lerpDouble(float factor, double start, double end) {
        return (start + factor * (end - start));
    }

    private static float lerpFloat(float factor, float start, float end) {
        return start + factor * (end - start);
    }

    private static int lerpInt(float factor, int start, int end) {
        return (int) (start + factor * (end - start));
    }

    private static RectF boundsFromPoints(float[] points) {
        if (points == null || points.length < 10) return new RectF();
        float left = Math.min(Math.min(Math.min(points[0], points[2]), points[4]), points[6]);
        float right = Math.max(Math.max(Math.max(points[0], points[2]), points[4]), points[6]);
        float top = Math.min(Math.min(Math.min(points[1], points[3]), points[5]), points[7]);
        float bottom = Math.max(Math.max(Math.max(points[1], points[3]), points[5]), points[7]);
        return new RectF(left, top, right, bottom);
    }

    public static List<KeyframeData> findNearbyKeyframes(long playhead, GraphicItem item) {
        Map<Long, KeyframeData> keyframes = item.getKeyframes();
        Map<Long, List<KeyframeData>> nearbyKeyframes = new TreeMap<>();
        if (keyframes.isEmpty()) return new ArrayList<>();
        long frameTime = framesToMicros(23.0f);
        for (Map.Entry<Long, KeyframeData> entry : keyframes.entrySet()) {
            long keyframeTime = getKeyframeTime(item, entry.getValue());
            long diff = Math.abs(keyframeTime - playhead);
            if (diff < frameTime) {
                List<KeyframeData> group = nearbyKeyframes.get(diff);
                if (group == null) {
                    group = new ArrayList<>();
                    nearbyKeyframes.put(diff, group);
                }
                group.add(entry.getValue());
            }
        }
        List<KeyframeData> result = new ArrayList<>();
        for (List<KeyframeData> group : nearbyKeyframes.values()) {
            result.addAll(group);
        }
        return result;
    }

    public static long getKeyframeTime(GraphicItem item, KeyframeData keyframe) {
        if (item == null || keyframe == null) return 0;
        long itemStartTime = item.getSourceStart();
        return itemStartTime + keyframe.getOffset();
    }

    public static int getWidth(GraphicItem item, KeyframeData keyframe) {
        if (item == null || keyframe == null) return 0;
        return PropertyUtils.getIntProperty(keyframe, StringDecoder.decode("", ""));
    }

    public static int getHeight(GraphicItem item, KeyframeData keyframe) {
        if (item == null || keyframe == null) return 0;
        return PropertyUtils.getIntProperty(keyframe, StringDecoder.decode("", ""));
    }

    public static Matrix getMatrix(GraphicItem item, KeyframeData keyframe) {
        if (item == null || keyframe == null) return null;
        float[] values = PropertyUtils.getItemFloatArrayProperty(keyframe, StringDecoder.decode("", ""));
        if (values == null || values.length != 9) return null;
        Matrix matrix = new Matrix();
        matrix.setValues(values);
        return matrix;
    }

    public static KeyframeData findKeyframeAfter(GraphicItem item, long playhead) {
        if (item == null) return null;
        Map<Long, KeyframeData> keyframes = item.getKeyframes();
        if (keyframes.isEmpty()) return null;
        for (Map.Entry<Long, KeyframeData> entry : keyframes.entrySet()) {
            long keyframeTime = getKeyframeTime(item, entry.getValue());
            if (keyframeTime >= playhead) {
                return entry.getValue();
            }
        }
        return null;
    }

    public static KeyframeData findKeyframeBefore(GraphicItem item, long playhead) {
        if (item == null) return null;
        Map<Long, KeyframeData> keyframes = item.getKeyframes();
        if (keyframes.isEmpty()) return null;

        List<Long> keys = new ArrayList<>(keyframes.keySet());
        int index = keys.size() - 1;
        for (int i = index; i >= 0; i--) {
            final KeyframeData keyframe = keyframes.get(keys.get(i));
            if (keyframe == null) continue;
            long keyframeTime = getKeyframeTime(item, keyframe);
            if (keyframeTime <= playhead) {
                return keyframe;
            }
        }
        return null;
    }

    public static float getInterpolationProgress(GraphicItem item, KeyframeData startKeyframe, KeyframeData endKeyframe, long playhead) {
        if (item == null || startKeyframe == null || endKeyframe == null) {
            return 0.0f;
        }

        long startTime = getKeyframeTime(item, startKeyframe);
        long endTime = getKeyframeTime(item, endKeyframe);

        if (playhead < startTime) return 0.0f;
        if (playhead > endTime) return 1.0f;

        float relativeTime = (playhead - startTime) / (float) (endTime - startTime);

        return InterpolatorUtils.interpolate(startKeyframe.getIndex(), relativeTime);
    }

    public static Map<String, Object> interpolateProperties(KeyframeData startKeyframe, KeyframeData endKeyframe, float interpolationFactor) {
        Map<String, Object> interpolatedValues = new TreeMap<>();
        if (startKeyframe == null || endKeyframe == null) return interpolatedValues;
        Map<String, Object> startMap = startKeyframe.getProperties();
        Map<String, Object> endMap = endKeyframe.getProperties();

        for (Map.Entry<String, Object> entry : startMap.entrySet()) {
            if (endMap.get(entry.getKey()) == null) continue;
            if (entry.getValue() instanceof Float) {
                float endValue = PropertyUtils.getItemFloatProperty(endKeyframe, entry.getKey());
                float interpolatedValue = lerpFloat(
                        interpolationFactor,
                        (Float) entry.getValue(),
                        endValue
                );
                interpolatedValues.put(entry.getKey(), interpolatedValue);
            } else if (entry.getValue() instanceof Double) {
                double endValue = PropertyUtils.getDoubleProperty(endKeyframe, entry.getKey());
                double interpolatedValue = lerpDouble(
                        interpolationFactor,
                        (Double) entry.getValue(),
                        endValue
                );
                interpolatedValues.put(entry.getKey(), interpolatedValue);
            } else if (entry.getValue() instanceof Integer) {
                int endValue = PropertyUtils.getIntProperty(endKeyframe, entry.getKey());
                int interpolatedValue = lerpInt(
                        interpolationFactor,
                        (Integer) entry.getValue(),
                        endValue
                );
                interpolatedValues.put(entry.getKey(), interpolatedValue);
            } else if (entry.getValue() instanceof List) {
                List<Object> interpolatedList = new ArrayList<>();
                List<Object> startList = (ArrayList<Object>) entry.getValue();
                Object endListObj = endMap.get(entry.getKey());
                if (!(endListObj instanceof List)) continue;
                List<Object> endList = (ArrayList<Object>) endListObj;
                for (int i = 0; i < Math.min(startList.size(), endList.size()); i++) {
                    Object startItem = startList.get(i);
                    Object endItem = endList.get(i);

                    if (startItem instanceof Float) {
                        float interpolatedValue = lerpFloat(
                                interpolationFactor,
                                (Float) startItem,
                                (Float) endItem
                        );
                        interpolatedList.add(interpolatedValue);
                    } else if (startItem instanceof Double) {
                        double interpolatedValue = lerpDouble(
                                interpolationFactor,
                                (Double) startItem,
                                (Double) endItem);
                        interpolatedList.add(interpolatedValue);
                    } else if (startItem instanceof Integer) {
                        int interpolatedValue = lerpInt(
                                interpolationFactor,
                                (Integer) startItem,
                                (Integer) endItem
                        );
                        interpolatedList.add(interpolatedValue);
                    }
                }
                interpolatedValues.put(entry.getKey(), interpolatedList);
            } else {
                interpolatedValues.put(entry.getKey(), entry.getValue());
            }

        }
        return interpolatedValues;
    }

    /**
     * Get the interpolated properties at a given point in time
     *
     * @param playhead time in microseconds
     * @return all the properties at the given playhead
     */
    public static Map<String, Object> getPropertiesAt(long playhead, GraphicItem item) {
        final List<KeyframeData> nearbyKeyframes = findSurroundingKeyframes(playhead, item);
        if (nearbyKeyframes == null || nearbyKeyframes.size() < 2) {
            KeyframeData beforeKeyframe = findKeyframeBefore(item, playhead);
            KeyframeData afterKeyframe = findKeyframeAfter(item, playhead);
            if (afterKeyframe != null)
                return afterKeyframe.getProperties();
            else if (beforeKeyframe != null)
                return beforeKeyframe.getProperties();
            return emptyMap;
        }

        Map<Long, KeyframeData> keyframes = item.getKeyframes();
        if (keyframes.isEmpty()) return emptyMap;

        KeyframeData foundStartKeyframe = nearbyKeyframes.get(0);
        KeyframeData foundEndKeyframe = nearbyKeyframes.get(1);

        return interpolateProperties(
                foundStartKeyframe,
                foundEndKeyframe,
                getInterpolationProgress(item, foundStartKeyframe, foundEndKeyframe, playhead));
    }

    public static long framesToMicros(float frames) {
        try {
            final Class cls = Class.forName(StringDecoder.decode("", ""));
            Field field = cls.getDeclaredField(StringDecoder.decode("", ""));
            field.setAccessible(true);
            float mediaFrameRate = (Float) field.get(null);
            final float frameLength = 1000f * 1000f / mediaFrameRate;  // micros
            return (long) (frames * frameLength);

        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return 0L;
    }

    public static void resetKeyframeValues(KeyframeData keyframe) {
        if (keyframe == null) return;
        PropertyUtils.putDoubleProperty(keyframe.getProperties(), StringDecoder.decode("", ""), 0.0);
        PropertyUtils.putDoubleProperty(keyframe.getProperties(), StringDecoder.decode("", ""), 0.0);
        PropertyUtils.putDoubleProperty(keyframe.getProperties(), StringDecoder.decode("", ""), 1.0);
        PropertyUtils.putDoubleProperty(keyframe.getProperties(), StringDecoder.decode("", ""), 1.0);
        PropertyUtils.putDoubleProperty(keyframe.getProperties(), StringDecoder.decode("", ""), 0.0);
        PropertyUtils.putDoubleProperty(keyframe.getProperties(), StringDecoder.decode("", ""), 0.0);
        PropertyUtils.putDoubleProperty(keyframe.getProperties(), StringDecoder.decode("", ""), 0.0);
    }

    public static void applyKeyframeValue(ImageItem4 item, double amount) {
        if (item == null) return;
        Map<Long, KeyframeData> keyframes = item.getKeyframes();
        if (keyframes.isEmpty()) return;

        List<KeyframeData> nearbyKeyframes = findNearbyKeyframes(item.getTime(), item);
        KeyframeData selectedKeyframe = nearbyKeyframes.size() > 0 ? nearbyKeyframes.get(0) : null;

        for (Map.Entry<Long, KeyframeData> entry : keyframes.entrySet()) {
            KeyframeData keyframe = entry.getValue();
            if (selectedKeyframe != null && selectedKeyframe.getOffset() == entry.getKey()) {
                PropertyUtils.putDoubleProperty(keyframe.getProperties(), StringDecoder.decode("", ""), amount);
                PropertyUtils.putDoubleProperty(keyframe.getProperties(), StringDecoder.decode("", ""), amount);
                PropertyUtils.putDoubleProperty(keyframe.getProperties(), StringDecoder.decode("", ""), amount);
                continue;
            }

            double value = computeFitScale(item, keyframe);
            PropertyUtils.putDoubleProperty(keyframe.getProperties(), StringDecoder.decode("", ""), value);
            PropertyUtils.putDoubleProperty(keyframe.getProperties(), StringDecoder.decode("", ""), value);
            PropertyUtils.putDoubleProperty(keyframe.getProperties(), StringDecoder.decode("", ""), value);
        }
    }

    private static void saveBounds(GraphicItem item, KeyframeData keyframe, RectF newBounds) {
        if (item == null || keyframe == null) return;
        float[] bounds = new float[4];
        bounds[0] = newBounds.left;
        bounds[1] = newBounds.top;
        bounds[2] = newBounds.right;
        bounds[3] = newBounds.bottom;
        PropertyUtils.putFloatArrayProperty(keyframe.getProperties(), StringDecoder.decode("", ""), bounds);
    }

    public static void fitItemToCanvas(GraphicItem item, int canvasWidth, int canvasHeight) {
        if (ItemTypes.isText(item)) {
            KeyframeUtils.fitToCanvasRelative(item, canvasWidth, canvasHeight);
        } else if (GraphicItemUtils.isPipItem(item) || ItemTypes.isSticker(item)) {
            KeyframeUtils.fitToCanvas(item, canvasWidth, canvasHeight);
        } else if (ItemTypes.isImage(item)) {
            fitScaledRotated((ImageItem4) item, canvasWidth, canvasHeight);
        }
    }

    public static void fitScaledRotated(ImageItem4 item, float canvasWidth, float canvasHeight) {
        if (item == null) return;
        Map<Long, KeyframeData> keyframes = item.getKeyframes();
        if (keyframes.isEmpty()) return;
        float[] currentValues = new float[9];
        item.getMatrix().getValues(currentValues);
        for (Map.Entry<Long, KeyframeData> entry : keyframes.entrySet()) {
            KeyframeData keyframe = entry.getValue();
            RectF itemBounds = getBoundsRect(item, keyframe);
            float itemHeight = getHeight(item, keyframe);
            float itemWidth = getWidth(item, keyframe);
            Matrix newMatrix = getMatrix(item, keyframe);
            if (itemBounds == null || itemHeight == 0 || itemWidth == 0 || newMatrix == null)
                continue;

            float scale = PropertyUtils.getItemFloatProperty(keyframe, StringDecoder.decode("", ""));
            float angle = PropertyUtils.getItemFloatProperty(keyframe, StringDecoder.decode("", ""));

            float centerX = itemBounds.centerX();
            float centerY = itemBounds.centerY();

            // Pivot for scaling and rotation = canvas center
            float pivotX = canvasWidth / 2f;
            float pivotY = canvasHeight / 2f;

            // --- Reset matrix for full transformation control ---
            newMatrix.reset();

            // Apply scaling (around canvas center)
            newMatrix.postScale(scale, scale, pivotX, pivotY);

            // Apply rotation (around canvas center)
            newMatrix.postRotate(angle, pivotX, pivotY);

            // Translate to keep center mapped correctly after scaling/rotating
            float translateX = (centerX * canvasWidth / itemHeight) - pivotX;
            float translateY = (centerY * canvasHeight / itemWidth) - pivotY;
            newMatrix.postTranslate(translateX, translateY);


            // Transform and save new bounds
            float[] srcTriangle = item.getOriginalPoints();
            float[] dstTriangle = new float[10];

            newMatrix.mapPoints(dstTriangle, srcTriangle);
            RectF newBounds = boundsFromPoints(dstTriangle);

            saveBounds(item, keyframe, newBounds);

            float[] newBoundsArray = new float[9];
            newMatrix.getValues(newBoundsArray);
            item.updateCornerPoints();
            item.setMatrixValues(newBoundsArray);
            item.onTransformChanged();

            item.getController().updateKeyframe(item.getSourceStart() + entry.getKey());
        }
        item.setMatrixValues(currentValues);
        item.updateBounds();
    }

    public static void copyTransformKeys(Map<String, Object> itemMap, Map<String, Object> prevMap) {
        final List<String> transformKeys = new ArrayList<>();
        transformKeys.add(StringDecoder.decode("", ""));
        transformKeys.add(StringDecoder.decode("", ""));
        transformKeys.add(StringDecoder.decode("", ""));
        transformKeys.add(StringDecoder.decode("", ""));
        transformKeys.add(StringDecoder.decode("", ""));
        transformKeys.add(StringDecoder.decode("", ""));
        transformKeys.add(StringDecoder.decode("", ""));
        transformKeys.add(StringDecoder.decode("", ""));
        transformKeys.add(StringDecoder.decode("", ""));
        transformKeys.add(StringDecoder.decode("", ""));
        transformKeys.add(StringDecoder.decode("", ""));
        transformKeys.add(StringDecoder.decode("", ""));
        transformKeys.add(StringDecoder.decode("", ""));
        transformKeys.add(StringDecoder.decode("", ""));
        transformKeys.add(StringDecoder.decode("", ""));
        transformKeys.add(StringDecoder.decode("", ""));
        transformKeys.add(StringDecoder.decode("", ""));
        transformKeys.add(StringDecoder.decode("", ""));
        transformKeys.add(StringDecoder.decode("", ""));
        transformKeys.add(StringDecoder.decode("", ""));
        transformKeys.add(StringDecoder.decode("", ""));
        transformKeys.add(StringDecoder.decode("", ""));
        transformKeys.add(StringDecoder.decode("", ""));

        for (String key : transformKeys) {
            if (!prevMap.containsKey(key)) continue;
            itemMap.put(key, prevMap.get(key));
        }
    }

    public static void updateExistingKeys(Map<String, Object> itemMap, Map<String, Object> prevMap) {
        final List<String> transformKeys = new ArrayList<>();
        transformKeys.add(StringDecoder.decode("", ""));
        transformKeys.add(StringDecoder.decode("", ""));
        transformKeys.add(StringDecoder.decode("", ""));
        transformKeys.add(StringDecoder.decode("", ""));
        transformKeys.add(StringDecoder.decode("", ""));
        transformKeys.add(StringDecoder.decode("", ""));
        transformKeys.add(StringDecoder.decode("", ""));
        transformKeys.add(StringDecoder.decode("", ""));
        transformKeys.add(StringDecoder.decode("", ""));
        transformKeys.add(StringDecoder.decode("", ""));
        transformKeys.add(StringDecoder.decode("", ""));
        transformKeys.add(StringDecoder.decode("", ""));
        transformKeys.add(StringDecoder.decode("", ""));
        transformKeys.add(StringDecoder.decode("", ""));
        transformKeys.add(StringDecoder.decode("", ""));
        transformKeys.add(StringDecoder.decode("", ""));
        transformKeys.add(StringDecoder.decode("", ""));
        transformKeys.add(StringDecoder.decode("", ""));
        transformKeys.add(StringDecoder.decode("", ""));
        transformKeys.add(StringDecoder.decode("", ""));
        transformKeys.add(StringDecoder.decode("", ""));

        for (String key : transformKeys) {
            if (!prevMap.containsKey(key)) continue;
            if (!itemMap.containsKey(key)) continue;
            itemMap.put(key, prevMap.get(key));
        }
    }
}
