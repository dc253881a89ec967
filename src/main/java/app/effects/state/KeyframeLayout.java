/*
 * Refits and evaluates the keyframes of a graphic item, whose per-keyframe state lives in property
 * maps accessed through PropertyUtils. fitItemToLayout picks a refit by item kind. Each refit
 * recomputes the transform and display rect for a new canvas size, for keyframes holding a rect, a
 * matrix and a nonzero layout size. It pushes each result onto the item so its controller can
 * update that keyframe, then restores the item's original matrix. getPropertiesAtTime finds the
 * keyframes around a time and blends their numeric properties, while the copy, remove and reset
 * helpers handle fixed sets of transform and mask keys.
 */
package app.effects.state;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.SizeF;

import com.jalralin.graphicproc.graphicsitems.BorderedGraphicItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemUtils;
import com.jalralin.graphicproc.graphicsitems.MosaicItem;

import app.gl.ImageUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class KeyframeLayout {

    /**
     * Refits pip and image keyframes for a new canvas. Each stored matrix is first shifted so its
     * display-rect centre keeps the same fraction of the canvas. It is then scaled uniformly by
     * min(width, height) over the smaller old layout side, e.g. 1080x1920 refit to 720x1280 gives
     * 720 / 1080 ≈ 0.667.
     */
    private static void scaleKeyframesToFit(GraphicItem item, int width, int height) {
        // Implementation for scaling keyframes to fit the specified width and height
        if (item == null) {
            return;
        }

        Map<Long, KeyframeData> keyframes = item.getKeyframes();

        if(keyframes.isEmpty()) {
            return;
        }

        // Saves the item's live matrix, because the loop overwrites it once per keyframe and it is
        // restored at the end.
        float[] matrix = new float[9];

        item.getMatrix().getValues(matrix);

        for(Map.Entry<Long,KeyframeData> entry :keyframes.entrySet()) {
            KeyframeData keyframe = entry.getValue();

            RectF displayRect = getItemDisplayRect(item,keyframe);

            float layoutWidth = getLayoutWidth(item,keyframe);

            float layoutHeight = getLayoutHeight(item,keyframe);

            Matrix matrix1 = getItemMatrix(item,keyframe);

            // A keyframe with no stored rect or a zero layout width is skipped and keeps its old
            // values; a zero height or unreadable matrix is skipped by the next test.
            if (displayRect == null ||
                    layoutWidth == 0) {
                continue;
            }

            if (layoutHeight != 0
                    && matrix1 != null) {
                float centerX = displayRect.centerX();

                float centerY = displayRect.centerY();

                // 关键帧归一化处理
                float scale = Math.min(width, height) / Math.min(layoutWidth, layoutHeight);

                float[] vertice = item.getOriginalPoints();

                // Ten slots match boundingRect's minimum length, though it reads only the first
                // four points.
                float[] mappedPoints = new float[10];

                // Moves the centre from cx to width * cx / layoutWidth; e.g. cx 540 on a 1080-wide
                // layout refit to 720 shifts by -180 to 360, and likewise for y.
                matrix1.postTranslate((width * centerX / layoutWidth) - centerX,
                        (height * centerY / layoutHeight) - centerY);

                matrix1.mapPoints(mappedPoints, vertice);

                RectF rect = boundingRect(mappedPoints);

                // The scale pivots on the centre of the shifted bounding box, so the shape grows
                // or shrinks in place instead of drifting toward the origin.
                matrix1.postScale(scale, scale, rect.centerX(), rect.centerY());

                // The rect stored next is measured before this scale, but because the scale pivots
                // on its centre, that centre still matches the new matrix.
                PropertyUtils.putMatrixProperty(keyframe.getProperties(), "matrix", matrix1);

                setItemDisplayRect(item, keyframe, rect);

                PropertyUtils.putDoubleProperty(
                        keyframe.getProperties(), "layout_width", (double) width);

                PropertyUtils.putDoubleProperty(
                        keyframe.getProperties(), "layout_height", (double) height);

                float[] resultMatrix = new float[9];

                matrix1.getValues(resultMatrix);

                // Pushes this keyframe's matrix onto the item; the cast that follows requires a
                // BorderedGraphicItem and throws ClassCastException for any other kind.
                item.setMatrixValues(resultMatrix);

                ((BorderedGraphicItem) item).onTransformChanged();

                // The controller is updated at the item's start time plus the map key, which is
                // why the keyframe's matrix is pushed onto the item first.
                long offset = entry.getKey();

                item.getController().updateKeyframe(
                        item.getStartTime() + offset);
            }
        }

        // Puts back the matrix saved before the loop so the item's live transform is the same as
        // before the refit.
        item.setMatrixValues(matrix);

        ((BorderedGraphicItem) item).onTransformChanged();

    }

    /**
     * Refits label keyframes by the same steps as scaleKeyframesToFit. The shift here is written
     * as centre * (new / old - 1), which equals new * centre / old - centre, e.g. 540 * (720 /
     * 1080 - 1) = -180. It is likewise applied before the original points are mapped.
     */
    private static void scaleKeyframesByOffset(GraphicItem item, int width, int height) {
        // Implementation for scaling keyframes based on offset and specified width and height
        if (item == null) {
            return;
        }

        Map<Long, KeyframeData> keyframes = item.getKeyframes();

        if(keyframes.isEmpty()) {
            return;
        }

        float[] matrix = new float[9];

        item.getMatrix().getValues(matrix);

        for(Map.Entry<Long,KeyframeData> entry :keyframes.entrySet()) {
            KeyframeData keyframe = entry.getValue();

            RectF displayRect = getItemDisplayRect(item,keyframe);

            float layoutWidth = getLayoutWidth(item,keyframe);

            float layoutHeight = getLayoutHeight(item,keyframe);

            Matrix matrix1 = getItemMatrix(item,keyframe);

            if (displayRect == null ||
                    layoutWidth == 0) {
                continue;
            }

            if (layoutHeight != 0
                    && matrix1 != null) {
                float centerX = displayRect.centerX();

                float centerY = displayRect.centerY();

                // 关键帧归一化处理
                float scale = Math.min(width, height) / Math.min(layoutWidth, layoutHeight);

                matrix1.postTranslate(
                        (centerX * (((float) width / layoutWidth) - 1.0f)),
                        (centerY * (((float) height / layoutHeight) - 1.0f)));

                float[] vertice = item.getOriginalPoints();

                float[] mappedPoints = new float[10];

                matrix1.mapPoints(mappedPoints, vertice);

                RectF rect = boundingRect(mappedPoints);

                matrix1.postScale(scale, scale, rect.centerX(), rect.centerY());

                PropertyUtils.putMatrixProperty(keyframe.getProperties(), "matrix", matrix1);

                setItemDisplayRect(item, keyframe, rect);

                PropertyUtils.putDoubleProperty(
                        keyframe.getProperties(), "layout_width", (double) width);

                PropertyUtils.putDoubleProperty(
                        keyframe.getProperties(), "layout_height", (double) height);

                float[] resultMatrix = new float[9];

                matrix1.getValues(resultMatrix);

                // Each refit matrix is pushed onto the item and the controller updated at that
                // keyframe's absolute time before moving on; the cast below likewise needs a
                // BorderedGraphicItem.
                item.setMatrixValues(resultMatrix);

                ((BorderedGraphicItem) item).onTransformChanged();

                long offset = entry.getKey();

                item.getController().updateKeyframe(
                        item.getStartTime() + offset);
            }
        }

        item.setMatrixValues(matrix);

        ((BorderedGraphicItem) item).onTransformChanged();
    }


    /**
     * Deletes every pip mask key from each keyframe, including the two PROP_ position keys that
     * resetPipMask leaves alone; removing a key a keyframe lacks does nothing.
     */
    public static void removePipMaskProps(GraphicItem item) {
        List<String> propKeys = new ArrayList<>();
        propKeys.add("pip_mask_blur");
        propKeys.add("pip_mask_corner");
        propKeys.add("pip_mask_rotate");
        propKeys.add("pip_mask_scale_x");
        propKeys.add("pip_mask_scale_y");
        propKeys.add("pip_mask_translate_x");
        propKeys.add("pip_mask_translate_y");

        propKeys.add("PROP_PIP_MASK_DST_POS");
        propKeys.add("PROP_PIP_MASK_DST_PIP");

        Map<Long, KeyframeData> keyframes = item.getKeyframes();

        if (keyframes.isEmpty()) {
            return;
        }
        for (Map.Entry<Long, KeyframeData> entry : keyframes.entrySet()) {
            KeyframeData keyframe = entry.getValue();

            for (String propKey : propKeys) {
                keyframe.getProperties().remove(propKey);
            }
        }
    }

    /**
     * Walks neighbouring keys in the map's iteration order and returns, as a two-element list, the
     * first pair whose absolute times bracket the timestamp with both ends inclusive. Fewer than
     * two keyframes, or a time outside every pair, gives null. When times ascend in that order, a
     * time exactly on an inner keyframe matches the pair ending there.
     */
    private static List<KeyframeData> findSurroundingKeyframes(long timestampMillis,GraphicItem item) {
        // Implementation to find keyframes surrounding the given timestamp
        Map<Long,KeyframeData> keyframeDataMap = item.getKeyframes();


        ArrayList<Long> keyframeTimes = new ArrayList<>(keyframeDataMap.keySet());

        List<KeyframeData> surroundingKeyframes = new ArrayList<>();

        for (int i = 0; i < keyframeTimes.size() - 1; i++) {

            KeyframeData currentKeyframe = keyframeDataMap.get(keyframeTimes.get(i));
            KeyframeData nextKeyframe = keyframeDataMap.get(keyframeTimes.get(i + 1));

            if (currentKeyframe == null ||
                    nextKeyframe == null) {
                continue; // Skip if any keyframe data is missing
            }
            if (timestampMillis >= getKeyframeTime(item,currentKeyframe) &&
                    timestampMillis <= getKeyframeTime(item,nextKeyframe)) {
                surroundingKeyframes.add(keyframeDataMap.get(keyframeTimes.get(i)));
                surroundingKeyframes.add(keyframeDataMap.get(keyframeTimes.get(i + 1)));
                return surroundingKeyframes;
            }
        }

        return null; // Timestamp is out of bounds
    }

    /**
     * Returns keyframes whose absolute time lies strictly closer than the threshold to the
     * timestamp, nearest first. Keyframes at equal distance keep the map's iteration order within
     * their group. An empty keyframe map gives an empty list, never null.
     */
    public static List<KeyframeData>  findNearbyKeyframes(long timestampMillis, GraphicItem item) {
        Map<Long,KeyframeData> keyframeDataMap = item.getKeyframes();

        if(keyframeDataMap.isEmpty()){
            return new ArrayList<KeyframeData>();
        }

        // If toRenderTime fails its reflective lookup it returns 0, and the strict test below then
        // accepts no keyframe.
        long threshold = toRenderTime(23);

        // TreeMap 自动按距离升序排序
        Map<Long, List<KeyframeData>> sortedByDistance = new TreeMap<>();

        for (Map.Entry<Long, KeyframeData> entry : keyframeDataMap.entrySet()) {
            long keyframeTime = getKeyframeTime(item, entry.getValue());
            long distance = Math.abs(keyframeTime - timestampMillis);

            if (distance < threshold) {
                // 以 distance 为键，天然排序
                List<KeyframeData> group = sortedByDistance.get(distance);
                if (group == null) {
                    group = new ArrayList<>();
                    sortedByDistance.put(distance, group);
                }
                group.add(entry.getValue());
            }
        }
        List<KeyframeData> result = new ArrayList<>();
        // TreeMap values come out in ascending distance, so index 0 of the result is the closest
        // keyframe, which setMosaicScale uses as its target.
        for (List<KeyframeData> group : sortedByDistance.values()) {
            result.addAll(group);
        }
        return result;
    }


    /**
     * Derives one scale factor for a mosaic keyframe from its mosaic_scale_x and mosaic_scale_y
     * values. It measures them against the layout width, capped by the width ImageUtils.fitSize
     * returns for the keyframe's layout size and the item's ratio scale.
     */
    private static double computeMosaicScale(MosaicItem item, KeyframeData keyframeData) {

        float ratioScale = item.getRatioScale();
        double sx = PropertyUtils.getDoubleProperty(keyframeData, "mosaic_scale_x");
        double sy = PropertyUtils.getDoubleProperty(keyframeData, "mosaic_scale_y");

        SizeF orignalSize = ImageUtils.fitSize(
                getLayoutWidth(item,keyframeData),
                getLayoutHeight(item,keyframeData),
                ratioScale);

        double renderWidth = Math.min(getLayoutWidth(item,keyframeData),orignalSize.getWidth()) * sx;
        double renderHeight = Math.min(getLayoutWidth(item,keyframeData),orignalSize.getWidth()) * sy;

        double maxSize = Math.min(renderWidth, renderHeight /ratioScale);

        // This reduces to s = renderHeight when renderWidth exceeds renderHeight / ratioScale,
        // else s = renderWidth; e.g. ratio 1 with 500 and 300 gives 300.
        double s = renderWidth > (renderHeight / ratioScale) ? maxSize * (double)ratioScale : maxSize;

        // Dividing by the same capped width turns s back into a factor, e.g. 300 over 1000 gives
        // 0.3; a zero width gives infinity or NaN, since double division does not throw.
        return (double) (s / Math.min(getLayoutWidth(item,keyframeData),orignalSize.getWidth()));
    }

    // 设置 BKF_1 属性
    private static void setItemDisplayRect(GraphicItem item, KeyframeData keyFrameData, RectF displayRect) {
        if (item == null
                || keyFrameData == null) {
            return;
        }

        // Stored as left, top, right, bottom, the order getItemDisplayRect reads back, through
        // putFloatArrayProperty as a list of Double.
        float[] rectF = new float[]{displayRect.left, displayRect.top, displayRect.right, displayRect.bottom};

        PropertyUtils.putFloatArrayProperty(keyFrameData.getProperties(), "item_display_rect", rectF);
    }

    /**
     * Absolute time is the item's start time plus the keyframe's own offset field, e.g. start 2000
     * and offset 500 give 2500; a null argument gives 0 instead of throwing.
     */
    public static long getKeyframeTime(GraphicItem item,KeyframeData keyFrameData){
        if (item == null || keyFrameData == null) {
            return 0L;
        }

        return item.getStartTime() + keyFrameData.getOffset();
    }

    /**
     * Rebuilds a new RectF from the first four stored values. A missing key, a non-list value or
     * fewer than four values gives null, which the refit loops treat as a keyframe to skip.
     */
    public static RectF getItemDisplayRect(GraphicItem item, KeyframeData keyFrameData) {
        if (item == null
                || keyFrameData == null) {
            return null;
        }

        float[] rectFloats = PropertyUtils.getItemFloatArrayProperty(keyFrameData, "item_display_rect");

        if (rectFloats == null) {
            return null;
        }

        if (rectFloats.length < 4) {
            return null;
        }
        RectF rect = new RectF();
        rect.left = rectFloats[0];
        rect.top = rectFloats[1];
        rect.right = rectFloats[2];
        rect.bottom = rectFloats[3];

        return rect;
    }

    /**
     * Reads the stored width through getIntProperty, truncating the Double the refits write, e.g.
     * 719.9 reads as 719; a missing value reads 0, which makes the refit loops skip the keyframe.
     */
    public static int getLayoutWidth(GraphicItem item, KeyframeData keyFrameData) {
        if (item == null
                || keyFrameData == null) {
            return 0;
        }
        return PropertyUtils.getIntProperty(keyFrameData, "layout_width");
    }

    public static int getLayoutHeight(GraphicItem item, KeyframeData keyFrameData) {
        if (item == null
                || keyFrameData == null) {
            return 0;
        }
        return PropertyUtils.getIntProperty(keyFrameData, "layout_height");
    }

    /**
     * Returns a new Matrix on every call, so the refit loops can post-concatenate onto it without
     * altering the stored list; any length other than nine gives null.
     */
    public static Matrix getItemMatrix(GraphicItem item, KeyframeData keyFrameData) {
        if (item == null
                || keyFrameData == null) {
            return null;
        }
        float[] matrixFloats = PropertyUtils.getItemFloatArrayProperty(keyFrameData, "matrix");
        if (matrixFloats == null
                || matrixFloats.length != 9) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.setValues(matrixFloats);
        return matrix;
    }

    /**
     * Returns the first keyframe, in the map's iteration order, whose absolute time is at or after
     * the given time; it is the earliest such keyframe only when iteration runs in ascending time.
     */
    public static KeyframeData findKeyframeAtOrAfter(GraphicItem item,long timeMillis){
        if(item == null) {
            return null;
        }
        Map<Long,KeyframeData> keyframeDataMap = item.getKeyframes();
        if(keyframeDataMap.isEmpty()) {
            return null;
        }
        for (Map.Entry<Long, KeyframeData> entry : keyframeDataMap.entrySet()) {
            if (getKeyframeTime(item,entry.getValue()) >= timeMillis) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Scans keys from last to first in iteration order and returns the first keyframe timed at or
     * before the given time, skipping null values.
     */
    public static KeyframeData findKeyframeAtOrBefore(GraphicItem item,long timeMillis){
        if(item == null) {
            return null;
        }
        Map<Long,KeyframeData> keyframeDataMap = item.getKeyframes();
        if(keyframeDataMap.isEmpty()) {
            return null;
        }
        ArrayList<Long> keyframeTimes = new ArrayList<>(keyframeDataMap.keySet());
        for (int i = keyframeTimes.size() - 1; i >= 0; i--) {
            KeyframeData keyframeData = keyframeDataMap.get(keyframeTimes.get(i));
            if (keyframeData != null && getKeyframeTime(item,keyframeData) <= timeMillis) {
                return keyframeData;
            }
        }
        return null;
    }

    /**
     * Clamps to 0 before the start keyframe and 1 after the end; in between, the linear fraction
     * goes through Interpolators with the start keyframe's index. Example: start 1000, end 2000,
     * now 1250 gives 0.25. Two keyframes at the same time equal to now give 0 / 0, which float
     * division turns into NaN.
     */
    public static float getInterpolatedProgress(GraphicItem item,KeyframeData startKeyframe, KeyframeData endKeyframe, long currentTimeMillis) {
        if (item == null || startKeyframe == null || endKeyframe == null) {
            return 0.0f;
        }
        long startTime = getKeyframeTime(item,startKeyframe);
        long endTime = getKeyframeTime(item,endKeyframe);

        if (currentTimeMillis < startTime) {
            return 0.0f;
        } else if (currentTimeMillis > endTime) {
            return 1.0f;
        } else {

            return Interpolators.interpolate(
                    startKeyframe.getIndex(),(currentTimeMillis - startTime) * 1.0f / (endTime - startTime));

        }
    }

    /**
     * Builds a new key-sorted map from the start keyframe's keys, dropping any key that is missing
     * or null in the end keyframe. Float, Double and Integer values are blended with the matching
     * lerp helper and lists element by element. Any other type keeps the start value for the whole
     * span.
     */
    public static Map<String, Object> interpolateProperties(KeyframeData startKeyframe, KeyframeData endKeyframe, float progress) {
        Map<String, Object> interpolatedProperties = new TreeMap<>();
        if(startKeyframe == null || endKeyframe == null) {
            return interpolatedProperties;
        }
        Map<String, Object> startProperties = startKeyframe.getProperties();
        Map<String,Object> endProperties = endKeyframe.getProperties();
        for(Map.Entry<String, Object> entry : startProperties.entrySet()) {
            if (endProperties.get(entry.getKey()) == null) {
                continue;
            }
            Object startValue = entry.getValue();

            // The end value is read through PropertyUtils, so a different stored number type still
            // converts; e.g. start Float 0, end Double 10, progress 0.3 gives 3.
            if (startValue instanceof Float) {
                float endValue = PropertyUtils.getItemFloatProperty(endKeyframe, entry.getKey());
                interpolatedProperties.put(entry.getKey(), lerpFloat(progress,(Float)entry.getValue(), endValue));
            } else if (startValue instanceof Double) {
                double endValue = PropertyUtils.getDoubleProperty(endKeyframe, entry.getKey());
                interpolatedProperties.put(entry.getKey(), lerpDouble(progress,(Double)entry.getValue(), endValue));
            } else if (startValue instanceof Integer) {
                int endValue = PropertyUtils.getIntProperty(endKeyframe, entry.getKey());
                // Integer blending truncates toward zero, e.g. 0 to 3 at progress 0.5 gives 1; an
                // end stored as Float reads as 0 through getIntProperty.
                interpolatedProperties.put(entry.getKey(), lerpInt(progress,(Integer)entry.getValue(), endValue));
            } else if (startValue instanceof List) {
                List<Object> interpolatedList = new ArrayList<>();
                ArrayList<Object> startValueList = (ArrayList<Object>) startValue;
                Object endValue = endProperties.get(entry.getKey());
                if (!(endValue instanceof List)) {
                    continue; // Skip if endValue is not a list
                }
                ArrayList<Object> endValueList = (ArrayList<Object>) endValue;
                // Only indices present in both lists are blended, and elements other than Float,
                // Double or Integer are left out, so the result can be shorter than either list.
                // Stored matrices and rects hold Double elements and blend entry by entry.
                for (int i = 0; i < Math.min(startValueList.size(), endValueList.size()); i++) {
                    Object startItem = startValueList.get(i);
                    Object endItem = endValueList.get(i);
                    if (startItem instanceof Float) {
                        interpolatedList.add(lerpFloat(progress, (Float) startItem, (Float) endItem));
                    } else if (startItem instanceof Double) {
                        interpolatedList.add(lerpDouble(progress, (Double) startItem, (Double) endItem));
                    } else if (startItem instanceof Integer) {
                        interpolatedList.add(lerpInt(progress, (Integer) startItem, (Integer) endItem));
                    }
                }
                interpolatedProperties.put(entry.getKey(), interpolatedList);
            } else {
                interpolatedProperties.put(entry.getKey(), entry.getValue());
            }
        }

        return interpolatedProperties;
    }

    /**
     * Without a bracketing pair, returns the properties of the keyframe at or after the time, else
     * the one at or before it, else EMPTY_MAP. With ascending times this gives the first keyframe
     * before the range and the last one after it. These are the stored maps themselves, so writing
     * to the result changes the keyframe. A bracketed time gives a new blended map.
     */
    public static Map<String, Object> getPropertiesAtTime(long timeMillis,GraphicItem item) {
        // Implementation to calculate properties at a specific time
        List<KeyframeData> surroundingKeyframes = findSurroundingKeyframes(timeMillis,item);


        if (surroundingKeyframes == null || surroundingKeyframes.size() < 2) {
            KeyframeData lastKeyframe = findKeyframeAtOrBefore(item,timeMillis);
            KeyframeData firstKeyframe = findKeyframeAtOrAfter(item,timeMillis);
            return firstKeyframe != null ?
                    firstKeyframe.getProperties() : lastKeyframe != null ?
                    lastKeyframe.getProperties() : EMPTY_MAP;
        }

        if (item.getKeyframes().isEmpty()) {
            return EMPTY_MAP;
        }

        KeyframeData startKeyframe;

        KeyframeData endKeyframe;

        startKeyframe = surroundingKeyframes.get(0);
        endKeyframe = surroundingKeyframes.get(1);

        float interpolationProgress = getInterpolatedProgress(item,startKeyframe, endKeyframe, timeMillis);

        return interpolateProperties(startKeyframe, endKeyframe, interpolationProgress);
    }

    // Helper method for linear interpolation
    private static int lerpInt(float t, int start, int end) {
        // Implementation for linear interpolation between two integer values

        return (int) (start + t * (end - start));
    }

    // Helper method for linear interpolation
    private static float lerpFloat(float t, float start, float end) {
        // Implementation for linear interpolation between two float values

        return (float) (start + t * (end - start));
    }

    // Helper method for linear interpolation
    private static double lerpDouble(float t, double start, double end) {
        // Implementation for linear interpolation between two double values

        return start + t * (end - start);
    }

    // Converts a timeline distance in pixels to time using the seekbar's private per-second render size
    public static long toRenderTime(float pxts) {
        float mPerSecondRenderSize;

        try {
            // Reads the static per-second size from the seekbar helper class by reflection on
            // every call; a missing class or field, or denied access, prints the stack trace and
            // returns 0.
            Field field = Class.forName("com.jalralin.track.seekbar.CellItemHelper").getDeclaredField("mPerSecondRenderSize");
            field.setAccessible(true);
            mPerSecondRenderSize = ((Float) field.get(null)).floatValue();
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
            return 0L;
        }
        // Scales by one million over the per-second size, e.g. 50 with a size of 200 gives 50 *
        // 1,000,000 / 200 = 250,000. A size of 0 gives infinity, which the long cast clamps to
        // Long.MAX_VALUE.
        return (long) (pxts * 1000.0f * 1000.0f / mPerSecondRenderSize);
    }

    /**
     * Writes fixed mask values into the keyframe as Double: 0 for blur, corner, rotation and both
     * translations, and 1 for both scales. Unlike removePipMaskProps, it leaves the two PROP_
     * position keys in place.
     */
    public static void resetPipMask(KeyframeData keyframeData){
        if(keyframeData == null) {
            return;
        }

        PropertyUtils.putDoubleProperty(keyframeData.getProperties(),"pip_mask_blur",0);

        PropertyUtils.putDoubleProperty(keyframeData.getProperties(),"pip_mask_corner",0);

        PropertyUtils.putDoubleProperty(keyframeData.getProperties(),"pip_mask_scale_x",1);

        PropertyUtils.putDoubleProperty(keyframeData.getProperties(),"pip_mask_scale_y",1);

        PropertyUtils.putDoubleProperty(keyframeData.getProperties(),"pip_mask_rotate",0);

        PropertyUtils.putDoubleProperty(keyframeData.getProperties(),"pip_mask_translate_x",0);

        PropertyUtils.putDoubleProperty(keyframeData.getProperties(),"pip_mask_translate_y",0);
    }

    /**
     * Gives the passed scale to the keyframe closest to the item's getTime value, if one lies
     * within the findNearbyKeyframes threshold. Every other keyframe's scale is recomputed with
     * computeMosaicScale. Each keyframe gets one value written to scale, mosaic_scale_x and
     * mosaic_scale_y.
     */
    public static void setMosaicScale(MosaicItem mosaicItem,double scale){

        if(mosaicItem == null) {
            return;
        }

        Map<Long, KeyframeData> keyframes = mosaicItem.getKeyframes();

        if (keyframes.isEmpty()) {
            return;
        }

        List<KeyframeData> nearbyKeyframes = findNearbyKeyframes(mosaicItem.getTime(), mosaicItem);

        KeyframeData targetKeyframe = null;

        if(nearbyKeyframes.size() > 0) {
            targetKeyframe = nearbyKeyframes.get(0);
        }


        for(Map.Entry<Long, KeyframeData> entry : keyframes.entrySet()) {
            KeyframeData keyframeData = entry.getValue();

            // The target is matched by comparing its offset field with the map key; with no nearby
            // keyframe, every keyframe takes its recomputed value.
            if(targetKeyframe != null && targetKeyframe.getOffset() == entry.getKey()) {
                PropertyUtils.putDoubleProperty(keyframeData.getProperties(),"scale",scale);

                PropertyUtils.putDoubleProperty(keyframeData.getProperties(),"mosaic_scale_x",scale);

                PropertyUtils.putDoubleProperty(keyframeData.getProperties(),"mosaic_scale_y",scale);

            } else {
                double mosaicScale = computeMosaicScale(mosaicItem, keyframeData);
                PropertyUtils.putDoubleProperty(keyframeData.getProperties(),"scale",mosaicScale);

                PropertyUtils.putDoubleProperty(keyframeData.getProperties(),"mosaic_scale_x",mosaicScale);

                PropertyUtils.putDoubleProperty(keyframeData.getProperties(),"mosaic_scale_y",mosaicScale);
            }
        }
    }
    /**
     * Dispatches on item kind: labels use the offset refit, pip and image items the fit refit, and
     * mosaic items the scale-and-rotate rebuild; any other kind is left unchanged.
     */
    public static void fitItemToLayout(GraphicItem baseItem, int width,int height) {

        if(GraphicItemUtils.isLabelItem(baseItem)) {
            scaleKeyframesByOffset(baseItem, width, height);
        } else if(GraphicItemUtils.isPipItem(baseItem) ||
                GraphicItemUtils.isImageItem(baseItem)) {
            scaleKeyframesToFit(baseItem, width, height);
        } else if(GraphicItemUtils.isMosaicItem(baseItem)) {
            applyScaleRotateLayout((MosaicItem) baseItem,  width, height);
        }
    }

    /**
     * Rebuilds each mosaic keyframe's transform from its stored scale and rotate values instead of
     * adjusting its stored matrix. It scales and rotates about the new canvas centre, then shifts
     * by the old rect centre mapped to the new canvas minus that centre. E.g. centre (540, 960) on
     * 1080x1920 refit to 720x1280 shifts by (0, 0).
     */
    public static void applyScaleRotateLayout(MosaicItem baseItem,float newWidth,float newHeight){
        if (baseItem == null) {
            return;
        }

        Map<Long, KeyframeData> keyframes = baseItem.getKeyframes();

        if(keyframes.isEmpty()) {
            return;
        }

        float[] originalMatrixValues = new float[9];

        baseItem.getMatrix().getValues(originalMatrixValues);

        for(Map.Entry<Long,KeyframeData> entry :keyframes.entrySet()) {
            KeyframeData keyframe = entry.getValue();

            RectF displayRect = getItemDisplayRect(baseItem,keyframe);

            float layoutWidth = getLayoutWidth(baseItem,keyframe);

            float layoutHeight = getLayoutHeight(baseItem,keyframe);

            Matrix matrix1 = getItemMatrix(baseItem,keyframe);

            if (displayRect == null ||
                    layoutWidth == 0) {
                continue;
            }

            if (layoutHeight != 0
                    && matrix1 != null) {

                // Both default to 0 when absent; rotate is in degrees, as Matrix.postRotate takes,
                // and a scale of 0 collapses every mapped point onto the canvas centre.
                float scale = PropertyUtils.getItemFloatProperty(keyframe, "scale");
                float rotate = PropertyUtils.getItemFloatProperty(keyframe, "rotate");

                float centerX = displayRect.centerX();

                float centerY = displayRect.centerY();


                float newItemWidth = newWidth / 2.0f;
                float newItemHeight = newHeight / 2.0f;

                // Resetting discards the stored transform, so the result depends only on scale,
                // rotate, the old centre and the new size.
                matrix1.reset();
                // 先放大
                matrix1.postScale(scale, scale, newItemWidth, newItemHeight);

                // 后旋转
                matrix1.postRotate(rotate, newItemWidth, newItemHeight);



                // 关键帧归一化处理
                matrix1.postTranslate(
                        (float) ((centerX * newWidth / layoutWidth) - newItemWidth),
                        (float) ((centerY * newHeight / layoutHeight) - newItemHeight));

                float[] vertice = baseItem.getOriginalPoints();

                float[] mappedPoints = new float[10];

                matrix1.mapPoints(mappedPoints, vertice);

                RectF rect = boundingRect(mappedPoints);

                setItemDisplayRect(baseItem, keyframe, rect);

                PropertyUtils.putDoubleProperty(
                        keyframe.getProperties(), "layout_width", (double) newWidth);

                PropertyUtils.putDoubleProperty(
                        keyframe.getProperties(), "layout_height", (double) newHeight);

                float[] resultMatrix = new float[9];

                matrix1.getValues(resultMatrix);

                // Unlike the other layouts, the rebuilt matrix is not written back to the
                // keyframe. Only the display rect and the new layout size are stored.
                baseItem.updateBounds();

                baseItem.setMatrixValues(resultMatrix);

                baseItem.onTransformChanged();

                long offset = entry.getKey();

                baseItem.getController().updateKeyframe(
                        baseItem.getStartTime() + offset);

            }
        }
        // Restores the saved matrix and refreshes the item so its live transform matches the state
        // before the loop.
        baseItem.setMatrixValues(originalMatrixValues);
        baseItem.refreshMatrix();
    }

    /**
     * Takes the axis-aligned box of the first four x,y pairs; values past index 7 are ignored, and
     * fewer than ten values give an empty rect at the origin.
     */
    private static RectF boundingRect(float[] arr) {
        if (arr == null || arr.length < 10) {
            return new RectF();
        }
        float left   = Math.min(Math.min(Math.min(arr[0], arr[2]), arr[4]), arr[6]);
        float right  = Math.max(Math.max(Math.max(arr[0], arr[2]), arr[4]), arr[6]);
        float top    = Math.min(Math.min(Math.min(arr[1], arr[3]), arr[5]), arr[7]);
        float bottom = Math.max(Math.max(Math.max(arr[1], arr[3]), arr[5]), arr[7]);
        return new RectF(left, top, right, bottom);
    }
    /**
     * Copies each listed transform, layout and mask key that the source has into the target,
     * adding or overwriting it. Values are shared rather than copied, so a list moved this way is
     * the same object in both maps.
     */
    public static void copyPropertyKeys(Map<String, Object> targetMap, Map<String, Object> sourceMap) {
        List<String> keys = new ArrayList<>();
        keys.add("rotate");
        keys.add("scale");
        keys.add("translate");
        keys.add("center");
        keys.add("matrix");
        keys.add("4X4_rotate");
        keys.add("4X4_scale_x");
        keys.add("4X4_scale_y");
        keys.add("4X4_translate");
        keys.add("layout_width");
        keys.add("layout_height");
        keys.add("item_display_rect");
        keys.add("pip_current_pos");

        keys.add("pip_mask_scale_x");
        keys.add("pip_mask_scale_y");
        keys.add("pip_mask_rotate");
        keys.add("pip_mask_translate_x");
        keys.add("pip_mask_translate_y");
        keys.add("pip_mask_blur");
        keys.add("pip_mask_corner");

        keys.add("pip_src_pos");

        keys.add("PROP_PIP_MASK_DST_POS");
        keys.add("PROP_PIP_MASK_DST_PIP");


        for (String key : keys) {
            if (!sourceMap.containsKey(key)) {
                continue;
            }

            targetMap.put(key, sourceMap.get(key));
        }
    }

    /**
     * Like copyPropertyKeys, but only overwrites keys the target already holds and never adds new
     * ones; this list lacks pip_mask_blur and pip_mask_corner, so those keep the target's values.
     */
    public static void copyExistingPropertyKeys(Map<String, Object> targetMap, Map<String, Object> sourceMap) {
        List<String> keys = new ArrayList<>();
        keys.add("rotate");
        keys.add("scale");
        keys.add("translate");
        keys.add("center");
        keys.add("matrix");
        keys.add("4X4_rotate");
        keys.add("4X4_scale_x");
        keys.add("4X4_scale_y");
        keys.add("4X4_translate");
        keys.add("layout_width");
        keys.add("layout_height");
        keys.add("item_display_rect");
        keys.add("pip_current_pos");

        keys.add("pip_mask_scale_x");
        keys.add("pip_mask_scale_y");
        keys.add("pip_mask_rotate");
        keys.add("pip_mask_translate_x");
        keys.add("pip_mask_translate_y");

        keys.add("pip_src_pos");
        keys.add("PROP_PIP_MASK_DST_POS");
        keys.add("PROP_PIP_MASK_DST_PIP");


        for (String key : keys) {
            if (!sourceMap.containsKey(key)) {
                continue;
            }
            if (!targetMap.containsKey(key)) {
                continue;
            }

            targetMap.put(key, sourceMap.get(key));
        }
    }

    /**
     * Shared, mutable map returned by getPropertiesAtTime when no keyframe is found; anything a
     * caller puts into it shows up in every later empty result.
     */
    private static final Map<String, Object> EMPTY_MAP = new HashMap<>();

}
