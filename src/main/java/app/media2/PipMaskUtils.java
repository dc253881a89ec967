/*
 * Recomputes picture-in-picture mask and placement for every keyframe of an item. Both public
 * apply methods work on a clone and first cache its current mask and matrix in static fields
 * shared by all calls. For each keyframe they place the clone from pip_current_pos, update the
 * mask from source or destination positions, and have the controller take the state at that
 * keyframe's time. Finally, inside a lock on the item, the clone's keyframes replace the item's
 * and the cached mask and matrix are put back. Items without keyframes are left untouched.
 */
package app.media2;

import android.graphics.Matrix;
import android.util.SizeF;

import app.effects.state.KeyframeData;
import app.effects.state.KeyframeLayout;
import app.effects.state.PropertyUtils;
import app.gl.ImageUtils;
import app.util.GeometryUtil;

import com.jalralin.instashot.videoengine.PipMaskParams;
import com.jalralin.instashot.videoengine.PipItem;

import java.util.Map;

public class PipMaskUtils {
    // Mask state cached before the keyframes are recomputed.
    private static PipMaskParams cachedMask;
    // Matrix values cached together with the mask.
    private static final float[] cachedMatrix = new float[9];

    /**
     * Only the rotate key is checked; the other values are read unchecked, and the type field is
     * left for callers to fill in.
     */
    private static PipMaskParams createMaskProperty(KeyframeData keyframe) {
        if (!keyframe.getProperties().containsKey("pip_mask_rotate"))
            return null;
        PipMaskParams mask = new PipMaskParams();
        mask.blur = PropertyUtils.getItemFloatProperty(keyframe, "pip_mask_blur");
        mask.corner = PropertyUtils.getItemFloatProperty(keyframe, "pip_mask_corner");
        mask.rotation = PropertyUtils.getItemFloatProperty(keyframe, "pip_mask_rotate");
        mask.scaleX = PropertyUtils.getItemFloatProperty(keyframe, "pip_mask_scale_x");
        mask.scaleY = PropertyUtils.getItemFloatProperty(keyframe, "pip_mask_scale_y");
        mask.translationX = PropertyUtils.getItemFloatProperty(keyframe, "pip_mask_translate_x");
        mask.translationY = PropertyUtils.getItemFloatProperty(keyframe, "pip_mask_translate_y");
        return mask;
    }

    // Computes the length of the second segment in the quad.
    public static float secondSegmentLength(float[] quad) {
        // Measures from (quad[2], quad[3]) to (quad[4], quad[5]); null or short arrays give 0.
        if (quad != null && quad.length >= 6)
            return GeometryUtil.distance(quad[2], quad[3], quad[4], quad[5]);
        return 0;
    }

    // Computes the length of the first segment in the quad.
    public static float firstSegmentLength(float[] quad) {
        // Measures from (quad[0], quad[1]) to (quad[2], quad[3]); null or short arrays give 0.
        if (quad != null && quad.length >= 4)
            return GeometryUtil.distance(quad[0], quad[1], quad[2], quad[3]);
        return 0;
    }

    // Build and set the item's Matrix so the item appears at the keyframe's pip_current_pos.
    private static void applyMaskMatrix(PipItem item, KeyframeData keyframe, int w, int h) {
        float eW = KeyframeLayout.getLayoutWidth(item, keyframe);
        float eH = KeyframeLayout.getLayoutHeight(item, keyframe);
        Matrix s = KeyframeLayout.getItemMatrix(item, keyframe);
        // A zero layout size or a missing matrix leaves the item unchanged.
        if (eW == 0.0f || eH == 0 || s == null)
            return;
        float scale = PropertyUtils.getItemFloatProperty(keyframe, "scale");
        float rotate = PropertyUtils.getItemFloatProperty(keyframe, "rotate");
        float[] pos = PropertyUtils.getItemFloatArrayProperty(keyframe, "pip_current_pos");
        if (pos == null || pos.length < 10)
            return;
        // Maps the point in pos[8], pos[9] from layout size to w by h. Example: pos[8] 540 with eW
        // 1080 and w 720 gives x 360.
        float x = pos[8] * w / eW;
        float y = pos[9] * h / eH;
        float px = w / 2f;
        float py = h / 2f;
        // Scaling and rotation are about the canvas centre, then the centre is moved onto (x, y).
        s.reset();
        s.postScale(scale, scale, px, py);
        s.postRotate(rotate, px, py);
        s.postTranslate(x - px, y - py);
        float[] out = new float[9];
        s.getValues(out);
        item.updateBaseMatrix();
        item.setMatrixValues(out);
        item.notifyChanged();
    }

    // If keyframe has pip_src_pos for input segments, compute and set source-based mask scale.
    private static void applyPipSourceScale(PipItem item, KeyframeData keyframe) {
        float[] src = PropertyUtils.getItemFloatArrayProperty(keyframe, "pip_src_pos");
        if (src == null || src.length < 10)
            return;
        PipMaskParams mask = createMaskProperty(keyframe);
        if (mask == null)
            return;
        // Keeps the item's current mask type, which createMaskProperty does not set.
        mask.type = item.getMaskParams().type;
        item.getMaskParams().copyFrom(mask);
        item.getRenderer().resetTransform();
        // The source size is the lengths of the first two segments of pip_src_pos; the renderer
        // scale is the item's scaled size divided by it on each axis.
        SizeF szSrc = new SizeF(firstSegmentLength(src), secondSegmentLength(src));
        SizeF szDst = item.getScaledSize();
        float scaleX = szDst.getWidth() / szSrc.getWidth();
        float scaleY = szDst.getHeight() / szSrc.getHeight();
        item.getRenderer().setScale(scaleX, scaleY);
    }

    // If the keyframe contains destination mask/pip positions, update mask and item translation.
    private static void applyDstMask(PipItem item, KeyframeData keyframe, float dstAspectRatio, int layoutWidth, int layoutHeight, int sdWidth, int sdHeight) {
        float[] dstMask = PropertyUtils.getItemFloatArrayProperty(keyframe, "PROP_PIP_MASK_DST_POS");
        float[] dstPip = PropertyUtils.getItemFloatArrayProperty(keyframe, "PROP_PIP_MASK_DST_PIP");
        if (dstMask == null || dstMask.length < 10 || dstPip == null || dstPip.length < 10)
            return;
        PipMaskParams mask = createMaskProperty(keyframe);
        if (mask == null)
            return;
        mask.type = item.getMaskParams().type;
        item.getMaskParams().copyFrom(mask);
        item.getRenderer().resetTransform();
        // The translation is applied after the renderer transform has been reset.
        applyMaskTranslation(item, keyframe, dstAspectRatio, layoutWidth, layoutHeight, sdWidth, sdHeight);
    }

    // Restore cached mask and matrix onto the provided pip item; no-op if nothing cached.
    private static void restoreCachedMask(PipItem item) {
        if (item == null || cachedMask == null)
            return;
        if (item.getKeyframeCount() == 0)
            return;
        // Matrix values go on first, then the mask, then the renderer transform is reset.
        item.setMatrixValues(cachedMatrix);
        item.notifyChanged();
        item.getMaskParams().copyFrom(cachedMask);
        item.getRenderer().resetTransform();
    }

    // Cache current mask and matrix from the provided item.
    private static void cacheMaskState(PipItem item) {
        if (item == null)
            return;
        if (item.getKeyframeCount() == 0)
            return;
        // Overwrites any earlier cache; the matrix array is reused and filled in place.
        cachedMask = item.getMaskParams().copy();
        item.renderer().getValues(cachedMatrix);
    }


    // Apply translation for mask alignment based on keyframe destination mask and pip positions.
    public static void applyMaskTranslation(PipItem item, KeyframeData keyframe, float dstAspectRatio, int layoutWidth, int layoutHeight, int sdWidth, int sdHeight) {
        SizeF canvasSize = ImageUtils.fitSize(layoutWidth, layoutHeight, dstAspectRatio);
        SizeF templateSize = ImageUtils.fitSize(sdWidth, sdHeight, dstAspectRatio);
        float[] dstMask = PropertyUtils.getItemFloatArrayProperty(keyframe, "PROP_PIP_MASK_DST_POS");
        float[] dstPip = PropertyUtils.getItemFloatArrayProperty(keyframe, "PROP_PIP_MASK_DST_PIP");
        if (dstMask == null || dstMask.length < 10 || dstPip == null || dstPip.length < 10)
            return;
        // Scales the gap between the mask and pip points (indexes 8 and 9) by the ratio of the two
        // fitted widths and adds it to the item's translation. Example: fitted widths 1080 and 540
        // give a ratio of 2, so a 10-unit gap adds 20.
        float fit2Canvas = templateSize.getWidth() / canvasSize.getWidth();
        float x = item.getTranslationX() + (dstMask[8] - dstPip[8]) * fit2Canvas;
        float y = item.getTranslationY() + (dstMask[9] - dstPip[9]) * fit2Canvas;
        item.getRenderer().setTranslation(x, y);
    }

    // Recompute keyframe masks for the given layout size, then apply them to the item.
    public static void applyMasksForSize(PipItem item, int layoutWidth, int layoutHeight) {
        if (item.getKeyframeCount() == 0)
            return;
        try {
            // Work happens on a clone, so the item itself only changes inside the lock.
            PipItem tmp = (PipItem) item.clone();
            Map<Long, KeyframeData> keyframes = tmp.getKeyframes();
            // Caching before the loop means the state put back is the clone's state before any
            // keyframe was applied.
            cacheMaskState(tmp);
            for (Map.Entry<Long, KeyframeData> entry : keyframes.entrySet()) {
                KeyframeData keyframe = entry.getValue();
                float dstAspectRatio = tmp.getAspectRatio();
                int sdWidth = tmp.getCanvasWidth();
                int sdHeight = tmp.getCanvasHeight();
                applyMaskMatrix(tmp, keyframe, sdWidth, sdHeight);
                applyDstMask(tmp, keyframe, dstAspectRatio, layoutWidth, layoutHeight, sdWidth, sdHeight);
                // The map key is an offset from the keyframe base time.
                tmp.getController().setKeyframeTime(tmp.getKeyframeBaseTime() + entry.getKey());
            }
            // The keyframe swap, mask restore and size update happen as one step for any code
            // synchronizing on the same item.
            synchronized (item) {
                item.setKeyframes(tmp.getKeyframes());
                restoreCachedMask(item);
                item.getRenderer().updateSize(layoutWidth, layoutHeight);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    // Apply stored keyframe-based masks and matrices to a PipItem and synchronize state.
    public static void applyMasks(PipItem item) {
        if (item.getKeyframeCount() == 0)
            return;
        try {
            PipItem tmp = (PipItem) item.clone();
            Map<Long, KeyframeData> keyframes = tmp.getKeyframes();
            cacheMaskState(tmp);
            for (Map.Entry<Long, KeyframeData> entry : keyframes.entrySet()) {
                KeyframeData keyframe = entry.getValue();
                applyMaskMatrix(tmp, keyframe, tmp.getCanvasWidth(), tmp.getCanvasHeight());
                applyPipSourceScale(tmp, keyframe);
                // Uses the same base time plus offset as applyMasksForSize, but calls
                // applyKeyframeTime.
                tmp.getController().applyKeyframeTime(tmp.getKeyframeBaseTime() + entry.getKey());
            }
            synchronized (item) {
                // Here the cached mask is restored before the keyframes are replaced, the reverse
                // of applyMasksForSize.
                restoreCachedMask(item);
                item.setKeyframes(tmp.getKeyframes());
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
