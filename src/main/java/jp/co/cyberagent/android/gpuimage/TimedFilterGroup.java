/*
 * Keeps an ordered chain of sub-filters built from two stored inputs, the last image parameters
 * and the last effect parameters. setImageParams and setEffect each rebuild the chain through
 * updateFilters and then record their argument. updateFilters clears the list, appends the lookup,
 * sharpen, adjust, effect and HSL filters the parameters call for in that order, and falls back to
 * the adjust filter when none qualify. The effect and HSL filters are created and initialized on
 * demand, while onInit initializes only the three fixed filters. Each draw pushes the stored
 * effect timing to the effect filter.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import app.config.RemoteConfig;
import app.crop2.EffectProperty;
import app.crop2.FilterProperty;
import app.gl.BitmapLoader;

/**
 * 图像参数调节、贴图、特效处理组
 */
public class TimedFilterGroup extends FilterGroupBase {
    // 特效
    private TimedEffectFilter effectFilter;

    // 图像参数
    private HslFilter groupFilter;

    private final SharpenFilter secondaryFilter;
    private final LookupFilter imageFilter;
    /**
     * Field initializers run after super(context) returns and before the constructor body, so the
     * remote-config check happens once, at construction.
     */
    private final AdjustFilter adjustFilter = createAdjustFilter();

    /**
     * Both start as default-constructed properties, so the first setEffect or setImageParams
     * compares against defaults rather than null.
     */
    private FilterProperty lastParams = new FilterProperty();
    private EffectProperty lastEffect = new EffectProperty();

    /**
     * Owns the lookup bitmap it loads and is recycled in onDestroy.
     */
    private final BitmapLoader imageLoader = new BitmapLoader();

    public TimedFilterGroup(Context context) {
        super(context);
        imageFilter = new LookupFilter(context);
        secondaryFilter = new SharpenFilter(context);
    }

    private void updateGroupFilter(FilterProperty groupParams) {
        // The HSL filter is created and initialized only the first time HSL values differ from the
        // default. Later calls reuse it and only replace its property.
        if (groupFilter == null) {
            groupFilter = new HslFilter(mContext);
            groupFilter.init();
        }
        groupFilter.setHslProperty(groupParams.getHslProperty());
    }

    /**
     * Falls back to the basic adjust filter when the config is not ready or cannot be read.
     */
    private AdjustFilter createAdjustFilter() {
        try {
            if (RemoteConfig.getInstance().isConfigReady()) {
                return new HighQualityAdjustFilter(mContext);
            }
        } catch (Exception ex) {

        }
        return new AdjustFilter(mContext);
    }

    private void applyEffectParams(EffectProperty data) {
        // Returns without effect when no effect filter exists, e.g. after empty parameters or a
        // null result from createFilter.
        if (effectFilter == null) {
            return;
        }
        effectFilter.setPhoto(data.isPhoto());
        effectFilter.setEffectValue(data.getValue());
        effectFilter.setEffectInterval(data.getInterval());
    }

    private void loadOverlayImage(Context context, FilterProperty data) {
        if (data.getLookup() == null) {
            return;
        }
        // setImageParams calls this before assigning lastParams, so the lookup is compared with
        // the previous call's. An equal lookup skips reloading the bitmap.
        if (lastParams != null && TextUtils.equals(lastParams.getLookup(), data.getLookup())) {
            return;
        }
        Bitmap image = imageLoader.loadBitmap(context, data.getLookup());
        imageFilter.setBitmap(image, false);
    }

    private void applyTimeline() {
        // Runs on every draw through onDrawArraysPre, so the effect filter always gets the five
        // values from the most recent setEffect.
        if (effectFilter != null) {
            effectFilter.setStartTime(lastEffect.getSpeed());
            effectFilter.setEndTime(lastEffect.getVolume());
            effectFilter.setProgress(lastEffect.getDuration());
            effectFilter.setRelativeTime(lastEffect.getRelativeTime());
            effectFilter.setFrameTime(lastEffect.getFrameTime());
        }
    }

    private void applyAdjustParams(FilterProperty data) {
        // Copies sixteen values from data into the adjust filter. It is called both for
        // non-neutral data and for the fallback case, so the adjust filter always carries the
        // current values.
        adjustFilter.n(data.getShadow());
        adjustFilter.i(data.getHighlight());
        adjustFilter.d(data.getBrightness());
        adjustFilter.c(data.getContrast());
        adjustFilter.m(data.getSaturation());
        adjustFilter.r(data.getWarmth());
        adjustFilter.h(data.getGreen());
        adjustFilter.q(data.getVignette());
        adjustFilter.g(data.getGrain());
        adjustFilter.f(data.getFileGrain());
        adjustFilter.e(data.getFade());
        adjustFilter.j(data.getHighlightTintColor());
        adjustFilter.k(data.getHighlightTint());
        adjustFilter.o(data.getShadowTintColor());
        adjustFilter.p(data.getShadowTint());
        adjustFilter.l(data.getHue());
    }

    /**
     * Rebuilds the effect filter when its class name changes or no filter exists; a change of
     * values alone keeps the existing GL program.
     */
    private void switchEffectFilter(EffectProperty oldParams, EffectProperty newParams) {
        // does it need update effect?
        if (effectFilter == null || !TextUtils.equals(newParams.getClassName(), oldParams.getClassName())) {
            // The old filter is destroyed and cleared even when the new parameters are empty,
            // which leaves the group with no effect.
            if (effectFilter != null) {
                effectFilter.destroy();
                effectFilter = null;
            }

            if (!newParams.isEmpty()) {
                effectFilter = TimedEffectFilter.createFilter(mContext, newParams);
                // createFilter can return null. The field then stays null and updateFilters leaves
                // the effect out of the chain.
                if (effectFilter != null) {
                    effectFilter.init();
                }
            }
        }
    }

    private void updateEffect(EffectProperty oldParams, EffectProperty newParams) {
        // When isEnabled() is true, the effect filter is destroyed and not replaced. This matches
        // updateFilters, which adds the effect only when isEnabled() is false.
        if (newParams.isEnabled()) {
            if (effectFilter != null) {
                effectFilter.destroy();
                effectFilter = null;
            }
        } else {
            switchEffectFilter(oldParams, newParams);

            applyEffectParams(newParams);
        }
    }

    /**
     * refresh the whole filters flow
     */
    private void updateFilters(FilterProperty imageParams, EffectProperty effectParams) {
        // The order of the additions below fixes the order of the chain. Example: a lookup plus
        // non-default HSL, with neutral adjust values, no sharpening and an empty effect, yields
        // [imageFilter, groupFilter].
        clearFilterLists();

        if (imageParams.hasLookup()) {
            imageFilter.setAlpha(imageParams.getAlpha());
            filters.add(imageFilter);
        }

        if (imageParams.isSharpened()) {
            secondaryFilter.setSharpness(imageParams.getSharpen());
            filters.add(secondaryFilter);
        }

        if (!imageParams.isNeutral()) {
            applyAdjustParams(imageParams);
            filters.add(adjustFilter);
        }

        if (!effectParams.isEmpty() && !effectParams.isEnabled()) {
            if (effectFilter != null) {
                filters.add(effectFilter);
            }
        }

        if (!imageParams.getHslProperty().isDefault()) {
            updateGroupFilter(imageParams);
            filters.add(groupFilter);
        }

        if (filters.isEmpty()) {
            // Example: all-default parameters leave the list empty here, so the chain is just the
            // adjust filter with the current values.
            applyAdjustParams(imageParams);
            // keep at least one filter in the group
            filters.add(adjustFilter);
        }
        // Runs only after the list is complete, so the merged state reflects this rebuild.
        updateMergedFilters();
    }

    // 更新特效
    public void setEffect(EffectProperty data) {
        // updateEffect runs first so the effect filter exists, or is gone, before updateFilters
        // decides whether to add it. lastEffect is assigned last so the comparison uses the
        // previous effect.
        updateEffect(lastEffect, data);

        updateFilters(lastParams, data);
        lastEffect = data;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loaded bitmap is released after the parent's destroy step.
        imageLoader.recycle();
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        // Applied after the parent's pre-draw step, on every frame.
        applyTimeline();
    }

    @Override
    public void onInit() {
        // Repeated calls do nothing. The effect and HSL filters are not touched here, because they
        // are initialized when they are created.
        if (isInitialized()) {
            return;
        }
        secondaryFilter.init();
        adjustFilter.init();
        imageFilter.init();
        mIsInitialized = true;
    }

    public void setImageParams(Context context, FilterProperty data) {
        // Runs before lastParams changes, so loadOverlayImage can compare against the previous
        // lookup.
        loadOverlayImage(context, data);
        updateFilters(data, lastEffect);
        lastParams = data;
    }

    @Override
    public void setOutputFrameBuffer(int frameBuffer) {
        super.setOutputFrameBuffer(frameBuffer);
        // The frame buffer is also forwarded to the current effect filter. A filter created after
        // this call receives it only on a later call.
        if (effectFilter != null) {
            effectFilter.setOutputFrameBuffer(frameBuffer);
        }
    }
}
