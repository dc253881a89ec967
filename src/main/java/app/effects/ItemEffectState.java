/*
 * Tracks one graphic item's render output together with copies of its transform, texture, color
 * and filter-stack parameters, plus an ItemSnapshot of a few scalar fields. updateIfChanged
 * compares the live item against these copies, refreshes whichever differ, and reports whether all
 * of them matched. The FrameBuffer itself is stored and destroyed separately, through
 * setRenderTask and release.
 */
package app.effects;

import com.jalralin.graphicproc.graphicsitems.ShapeGraphicItem;

import app.edit.model.ItemState;
import app.image.FrameBuffer;

import jp.co.cyberagent.android.gpuimage.entity.CropRect;
import app.crop2.EffectProperty;
import jp.co.cyberagent.android.gpuimage.entity.ImageAdjustment;

public class ItemEffectState {

    private FrameBuffer renderTask;

    private CropRect blendEntity;
    private ImageAdjustment effectEntity;
    private EffectProperty filterEntity;
    private ItemState itemState;

    private ItemSnapshot snapshot;

    /**
     * True until every copy exists; if a clone in takeSnapshot throws, the later fields stay null
     * and the next call snapshots again.
     */
    private boolean isIncomplete() {
        return snapshot == null || blendEntity == null || effectEntity == null
                || filterEntity == null || itemState == null;
    }

    private void takeSnapshot(ShapeGraphicItem item) {
        try {
            this.snapshot = new ItemSnapshot();
            this.snapshot.capture(item);
            this.blendEntity = (CropRect) item.getTransformParams().clone();
            this.effectEntity = (ImageAdjustment) item.getTextureParams().clone();
            this.filterEntity = (EffectProperty) item.getColorParams().clone();
            this.itemState = item.getFilterStack().copy();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    public FrameBuffer getRenderTask() {
        return renderTask;
    }

    /**
     * While any copy is missing, this only records the item and returns false. Otherwise all five
     * comparisons run, since &= never short-circuits, so each stale copy is refreshed in one pass;
     * true means nothing changed.
     */
    public boolean updateIfChanged(ShapeGraphicItem item) {
        if (isIncomplete()) {
            takeSnapshot(item);
            return false;
        }

        boolean isSame = true;
        boolean transformsSame = blendEntity.equals(item.getTransformParams());
        isSame &= transformsSame;
        boolean effectSame = effectEntity.equals(item.getTextureParams());
        isSame &= effectSame;
        boolean filterSame = filterEntity.equals(item.getColorParams());
        isSame &= filterSame;
        boolean itemStateSame = itemState.equals(item.getFilterStack());
        isSame &= itemStateSame;
        boolean is = snapshot.matches(item);
        isSame &= is;

        // If a clone throws, the refreshes after it are skipped and those copies stay stale, so
        // the next call reports a change again.
        try {
            if (!transformsSame) {
                blendEntity = (CropRect) item.getTransformParams().clone();
            }

            if (!effectSame) {
                effectEntity = (ImageAdjustment) item.getTextureParams().clone();
            }

            if (!filterSame) {
                filterEntity = (EffectProperty) item.getColorParams().clone();
            }

            if (!is) {
                snapshot.capture(item);
            }

            if (!itemStateSame) {
                itemState = item.getFilterStack().copy();
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return isSame;
    }

    public void release() {
        if (this.renderTask != null) {
            this.renderTask.destroy();
            this.renderTask = null;
        }
    }

    /**
     * Replaces the stored buffer without destroying the previous one.
     */
    public void setRenderTask(FrameBuffer renderTask) {
        this.renderTask = renderTask;
    }
}
