package app.effects;

import com.jalralin.graphicproc.graphicsitems.ShapeGalreRa;

import app.edit.model.ItemState;
import app.image.FrameBuffer;

import jp.co.cyberagent.android.gpuimage.entity.CropRect;
import jp.co.cyberagent.android.gpuimage.entity.e_2;
import jp.co.cyberagent.android.gpuimage.entity.f_2;

public class ItemEffectState {

    private FrameBuffer renderTask;

    private CropRect blendEntity;
    private f_2 effectEntity;
    private e_2 filterEntity;
    private ItemState itemState;

    private ItemSnapshot snapshot;

    private boolean isIncomplete() {
        return snapshot == null || blendEntity == null || effectEntity == null
                || filterEntity == null || itemState == null;
    }

    private void takeSnapshot(ShapeGalreRa item) {
        try {
            this.snapshot = new ItemSnapshot();
            this.snapshot.capture(item);
            this.blendEntity = (CropRect) item.getTransformParams().clone();
            this.effectEntity = (f_2) item.getTextureParams().clone();
            this.filterEntity = (e_2) item.getColorParams().clone();
            this.itemState = item.getItemState().copy();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    public FrameBuffer getRenderTask() {
        return renderTask;
    }

    public boolean updateIfChanged(ShapeGalreRa item) {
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
        boolean itemStateSame = itemState.equals(item.getItemState());
        isSame &= itemStateSame;
        boolean is = snapshot.matches(item);
        isSame &= is;

        try {
            if (!transformsSame) {
                blendEntity = (CropRect) item.getTransformParams().clone();
            }

            if (!effectSame) {
                effectEntity = (f_2) item.getTextureParams().clone();
            }

            if (!filterSame) {
                filterEntity = (e_2) item.getColorParams().clone();
            }

            if (!is) {
                snapshot.capture(item);
            }

            if (!itemStateSame) {
                itemState = item.getItemState().copy();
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

    public void setRenderTask(FrameBuffer renderTask) {
        this.renderTask = renderTask;
    }
}
