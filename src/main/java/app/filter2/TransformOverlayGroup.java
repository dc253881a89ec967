/*
 * Builds a per-frame filter chain from a layer state: a LayerBlendFilter fed with the target
 * texture, then a BitmapOverlayFilter that draws the image bitmap, or a plain GPUImageFilter
 * pass-through when neither applies. processFrame configures both filters, records the layer, then
 * rebuilds the merged chain. The ensure methods create and init filters lazily.
 */
package app.filter2;

import android.content.Context;
import android.graphics.Bitmap;

import app.image.GlUtils;
import app.edit.model.ItemState;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.FilterGroupBase;
import jp.co.cyberagent.android.gpuimage.LayerBlendFilter;

import app.image.TextureHolder;

public class TransformOverlayGroup extends FilterGroupBase {
    private GPUImageFilter passFilter;

    private LayerBlendFilter transformFilter;
    private BitmapOverlayFilter overlayFilter;

    private ItemState lastLayer;

    public TransformOverlayGroup(Context context) {
        super(context);
    }

    private void ensureTransformFilter() {
        if (transformFilter == null || !transformFilter.isInitialized()) {
            transformFilter = new LayerBlendFilter(mContext);
            transformFilter.init();
        }
    }

    private void ensureOverlayFilter() {
        if (overlayFilter == null || !overlayFilter.isInitialized()) {
            overlayFilter = new BitmapOverlayFilter(mContext);
            overlayFilter.init();
        }
    }

    private void ensurePassFilter() {
        // Checked for null only, whereas the other two ensure methods also rebuild a filter that
        // is no longer initialized.
        if (passFilter == null) {
           passFilter = new GPUImageFilter(mContext);
           passFilter.init();
        }
    }

    // Rebuilds the filter list from the layer state; falls back to a pass-through filter when nothing applies
    private void updateFilterChain(ItemState layer) {
        clearFilterLists();
        if (lastLayer == null) {
            return;
        }
        if (!layer.isNone()) {
            if (transformFilter != null) {
                filters.add(transformFilter);
            }
        }

        if (lastLayer.isIndexed() && overlayFilter != null) {
            if (!lastLayer.isDisabled()) {
                filters.add(overlayFilter);
           }
        }

        // The pass-through keeps the group from having no filters, e.g. for a none layer that is
        // not indexed.
        if (filters.isEmpty()) {
            ensurePassFilter();
            filters.add(passFilter);
        }
        updateMergedFilters();
    }

    private void applyTransform(ItemState layer, TextureHolder targetBitmap) {
        ensureTransformFilter();
        transformFilter.onOutputSizeChanged(mOutputWidth, mOutputHeight);
        transformFilter.h(layer.flagged);
        transformFilter.setTexture(targetBitmap.getTextureId(), true);
    }

    private void applyOverlay(ItemState layer, Bitmap targetBitmap) {
        if (layer.isIndexed()) {
            ensureOverlayFilter();
            overlayFilter.onOutputSizeChanged(mOutputWidth, mOutputHeight);
            overlayFilter.drawBitmapLayer(layer, targetBitmap);
        } else if (!layer.isDisabled()) {
            GlUtils.destroyFilter(overlayFilter);
        }
    }


    public void processFrame(ItemState layer, Bitmap imageBitmap, TextureHolder targetBitmap) {
        // The transform is configured even when updateFilterChain later leaves it out of the
        // chain.
        applyTransform(layer, targetBitmap);
        applyOverlay(layer, imageBitmap);
        // Must be set before updateFilterChain, which leaves the chain empty while lastLayer is
        // null.
        lastLayer = layer;
        updateFilterChain(layer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GlUtils.destroyFilter(overlayFilter);
        GlUtils.destroyFilter(transformFilter);
    }
}
