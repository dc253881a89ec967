/*
 * Builds a filter chain that draws an item's layer from a base texture and, for indexed items,
 * blends a generated mask over it. drawWithMask is the single entry point: it prepares the layer
 * filter, then updates or drops the mask filter, records the item, and only then rebuilds the
 * chain. The chain therefore reflects filters created in the same call. When neither filter
 * qualifies, a plain GPUImageFilter passes the input through, so the chain holds at least one
 * filter.
 */
package app.filter.blend;

import android.content.Context;
import android.graphics.Bitmap;

import app.gl.GlUtils;

import app.edit.model.ItemState;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.FilterGroupBase;
import jp.co.cyberagent.android.gpuimage.LayerBlendFilter;

import app.image.TextureHolder;

public class LayerBlendGroupFilter extends FilterGroupBase {

    private LayerBlendFilter layerFilter;
    private MaskBlendFilter maskBlendFilter;
    /**
     * The item from the most recent drawWithMask call; its indexed and disabled state decide
     * whether the mask filter joins the chain.
     */
    private ItemState lastLayer;
    private GPUImageFilter passFilter;

    public LayerBlendGroupFilter(Context context) {
        super(context);
    }


    /**
     * Recreates the filter when it was never built or has lost its initialised state, so drawLayer
     * can use it unconditionally.
     */
    private void initLayerFilter() {
        if (layerFilter == null || !layerFilter.isInitialized()) {
            layerFilter = new LayerBlendFilter(mContext);
            layerFilter.init();
        }
    }

    private void initMaskBlendFilter() {
        if (maskBlendFilter == null || !maskBlendFilter.isInitialized()) {
            maskBlendFilter = new MaskBlendFilter(mContext);
            maskBlendFilter.init();
        }
    }

    /**
     * Unlike the other two filters, this one has only a null check, so it is built once and then
     * kept.
     */
    private void initPassFilter() {
        if (passFilter == null) {
            passFilter = new GPUImageFilter(mContext);
            passFilter.init();
        }
    }

    private void updateFilterChain(ItemState layer) {

        // The chain is rebuilt from scratch on each call, so filters dropped since the previous
        // item do not linger.
        clearFilterLists();

        if (lastLayer == null) {
            return;
        }

        // A layer reporting isNone adds no layer filter; for example, a none item that is indexed
        // yields a chain of just the mask filter.
        if (!layer.isNone() && layerFilter != null) {
            this.filters.add(layerFilter);
        }

        // The null check matters because drawMask only creates the mask filter for indexed items.
        if (lastLayer.isIndexed() && maskBlendFilter != null && !lastLayer.isDisabled()) {
            this.filters.add(maskBlendFilter);
        }

        // 没有可用滤镜时使用直通滤镜
        if (this.filters.isEmpty()) {
            initPassFilter();
            this.filters.add(passFilter);
        }

        updateMergedFilters();
    }


    private void drawLayer(ItemState layer, TextureHolder base) {
        initLayerFilter();
        // Size is pushed on every call so the layer filter tracks the group's current output size.
        layerFilter.onOutputSizeChanged(mOutputWidth, mOutputHeight);
        layerFilter.h(layer.flagged);
        layerFilter.setTexture(base.getTextureId(), true);
    }

    private void drawMask(ItemState layer, Bitmap dstBitmap) {
        if (layer.isIndexed()) {
            initMaskBlendFilter();

            maskBlendFilter.onOutputSizeChanged(mOutputWidth, mOutputHeight);
            maskBlendFilter.updateMask(layer, dstBitmap);
        } else {
            // Non-indexed items release the mask filter's GL resources, except when the item is
            // disabled, in which case the existing mask filter is left as it is.
            if (!layer.isDisabled()) {
                GlUtils.destroyFilter(maskBlendFilter);
            }
        }
    }


    /**
     * 绘制颜料层并按需叠加遮罩
     *
     * @param layer     当前绘制的颜料层 不可能为空
     * @param dstBitmap 遮罩绘制所用的位图
     * @param baseLayer 提供颜料层纹理
     */
    public void drawWithMask(ItemState layer, Bitmap dstBitmap, TextureHolder baseLayer) {
        // Order matters: both filters must be prepared before updateFilterChain checks which of
        // them to include.
        drawLayer(layer, baseLayer);
        drawMask(layer, dstBitmap);

        lastLayer = layer;

        updateFilterChain(layer);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Member filters are released only after the group's own teardown.
        GlUtils.destroyFilter(maskBlendFilter);
        GlUtils.destroyFilter(layerFilter);
    }
}
