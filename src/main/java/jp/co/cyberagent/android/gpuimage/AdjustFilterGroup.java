/*
 * Builds the filter chain for a frame from an ImageAdjustment and an EffectProperty. updateConfig
 * and setEffect each rebuild the chain from the new value of one and the stored value of the
 * other, then store the new one, so later comparisons see the previous setting. The chain holds
 * imageFilter, blendFilter, frameFilter, the effect filter and colorFilter, in that order, as far
 * as each applies, and frameFilter alone when none does. Before each draw the effect filter
 * receives timing values from currentEffect.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import app.config3.ConfigProvider;
import app.image.BitmapLoader;
import app.crop2.EffectProperty;
import jp.co.cyberagent.android.gpuimage.entity.ImageAdjustment;
import jp.co.cyberagent.android.gpuimage.entity.HslSettings;

public class AdjustFilterGroup
    extends FilterGroupBase {

    private HslFilter colorFilter;
    /**
     * lastConfig and currentEffect start as new objects, so the first comparisons have a value to
     * compare with rather than null.
     */
    private ImageAdjustment lastConfig = new ImageAdjustment();
    private EffectProperty currentEffect = new EffectProperty();
    private TimedEffectFilter effectFilter;
    /**
     * Loads the bitmap for imageFilter and is recycled in onDestroy.
     */
    private final BitmapLoader timer = new BitmapLoader();
    private final AdjustFilter frameFilter;
    private final LookupFilter imageFilter;
    private final SharpenFilter blendFilter;

    public AdjustFilterGroup(Context context) {
        super(context);
        frameFilter = createFrameFilter();
        imageFilter = new LookupFilter(context);
        blendFilter = new SharpenFilter(context);
    }

    /**
     * colorFilter is built and initialised on first need, so a group whose HSL stays at identity
     * never creates it.
     */
    private void updateColorFilter(ImageAdjustment adjustment) {
        HslSettings hsl;
        if (colorFilter == null) {
            colorFilter = new HslFilter(mContext);
            colorFilter.init();
        }
        hsl = adjustment.getHsl();
        colorFilter.setParams(hsl);
    }

    /**
     * HighQualityAdjustFilter is used only when ConfigProvider reports opting out.
     */
    private AdjustFilter createFrameFilter() {
        try {
            if (ConfigProvider.getInstance().isOptedOut()) {
                return new HighQualityAdjustFilter(mContext);
            }
        } catch (Exception e) {
            // fall back to the default filter
        }
        return new AdjustFilter(mContext);
    }

    private void applyEffect(EffectProperty effect) {
        if (effectFilter == null) {
            return;
        }
        effectFilter.setPhoto(effect.isPhoto());
        effectFilter.setEffectValue(effect.getValue());
        effectFilter.setEffectInterval(effect.getInterval());
    }

    private void loadPhotoBitmap(Context context, ImageAdjustment adjustment) {
        if (adjustment.getLabel() == null) {
            return;
        }
        // This must run before updateConfig replaces lastConfig. A label equal to the previous one
        // keeps the bitmap already set, and a null label leaves imageFilter unchanged.
        ImageAdjustment previous = lastConfig;
        if ((previous != null) && (TextUtils.equals(previous.getLabel(), adjustment.getLabel()))) {
            return;
        }
        Bitmap bitmap = timer.loadBitmap(context, adjustment.getLabel());
        imageFilter.setBitmap(bitmap, false);
    }

    /**
     * Called from onDrawArraysPre, so the effect filter gets currentEffect's values before every
     * draw, not only when the effect changes.
     */
    private void updateFilterTiming() {

        if (effectFilter != null) {
            effectFilter.setStartTime(currentEffect.getSpeed());
            effectFilter.setEndTime(currentEffect.getVolume());
            effectFilter.setProgress(currentEffect.getDuration());
            effectFilter.setRelativeTime(currentEffect.getRelativeTime());
            effectFilter.setFrameTime(currentEffect.getFrameTime());
        }
    }

    /**
     * Maps the sixteen adjustment values to frameFilter's one-letter setters. The pairing lives
     * only here, so a change on either side must keep it in step.
     */
    private void applyFrameParams(ImageAdjustment adjustment) {
        frameFilter.n(adjustment.getVignette());
        frameFilter.i(adjustment.getGamma());
        frameFilter.d(adjustment.getBrightness());
        frameFilter.c(adjustment.getContrast());
        frameFilter.m(adjustment.getHue());
        frameFilter.r(adjustment.getSharpness());
        frameFilter.h(adjustment.getScale());
        frameFilter.q(adjustment.getHighlight());
        frameFilter.g(adjustment.getShadow());
        frameFilter.f(adjustment.getGrain());
        frameFilter.e(adjustment.getExposure());
        frameFilter.j(adjustment.getCurveIndex());
        frameFilter.k(adjustment.getTint());
        frameFilter.o(adjustment.getLutIndex());
        frameFilter.p(adjustment.getTemperature());
        frameFilter.l(adjustment.getSaturation());
    }

    private void recreateEffectFilter(EffectProperty oldEffect, EffectProperty newEffect) {

        // The filter is rebuilt only when the class name changes; with the same name it is kept,
        // and applyEffect updates its values. An empty effect, or a null result from createFilter,
        // leaves no filter.
        if (!TextUtils.equals(newEffect.getClassName(), oldEffect.getClassName())) {
            if (effectFilter != null) {
                effectFilter.destroy();
                effectFilter = null;
            }
            if (!newEffect.isEmpty()) {
                effectFilter = TimedEffectFilter.createFilter(mContext, newEffect);
                if (effectFilter != null) {
                    effectFilter.init();
                }
            }
        }
    }

    private void updateEffect(EffectProperty oldEffect, EffectProperty newEffect) {
        recreateEffectFilter(oldEffect, newEffect);
        applyEffect(newEffect);
    }

    private void buildFilterChain(ImageAdjustment adjustment, EffectProperty effect) {
        // The chain is rebuilt from scratch on each call, so a filter drops out as soon as its
        // setting is neutral again.
        clearFilterLists();


        if (adjustment.hasLabel()) {
            imageFilter.setAlpha(adjustment.getOpacity());
            filters.add(imageFilter);
        }
        if (adjustment.hasWhiteBalance()) {
            blendFilter.setSharpness(adjustment.getWhiteBalance());
            filters.add(blendFilter);
        }
        if (!adjustment.isNeutral()) {
            applyFrameParams(adjustment);
            filters.add(frameFilter);
        }
        // The effect joins only when it is non-empty and its filter exists.
        if (!effect.isEmpty()) {
            TimedEffectFilter filter = effectFilter;
            if (filter != null) {
                filters.add(filter);
            }
        }

        HslSettings hsl = adjustment.getHsl();
        if (!hsl.isIdentity()) {
            updateColorFilter(adjustment);
            filters.add(colorFilter);
        }
        // Keeps the chain from being empty: with nothing else to do, frameFilter still draws the
        // frame.
        if (filters.isEmpty()) {
            applyFrameParams(adjustment);
            filters.add(frameFilter);
        }
        updateMergedFilters();
    }

    public void updateFrameTime(long frameTime) {
        AdjustFilter filter = frameFilter;
        if (filter != null) {
            filter.setFrameTime(frameTime);
        }
    }

    public void setEffect(EffectProperty effect) {
        // updateEffect runs first so that buildFilterChain sees the new effectFilter.
        // currentEffect is replaced last because updateEffect compares against it.
        updateEffect(currentEffect, effect);
        buildFilterChain(lastConfig, effect);
        currentEffect = effect;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.recycle();
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        updateFilterTiming();
    }

    @Override
    public void onInit() {
        // Only blendFilter, frameFilter and imageFilter are initialised here; colorFilter and
        // effectFilter are initialised when they are created.
        if (isInitialized()) {
            return;
        }

        blendFilter.init();
        frameFilter.init();
        imageFilter.init();
        mIsInitialized = true;
    }

    public void updateConfig(Context context, ImageAdjustment adjustment) {
        loadPhotoBitmap(context, adjustment);
        buildFilterChain(adjustment, currentEffect);
        lastConfig = adjustment;
    }

    @Override
    public void setOutputFrameBuffer(int frameBuffer) {
        super.setOutputFrameBuffer(frameBuffer);
        // The effect filter draws into the same output frame buffer as the group.
        GPUImageFilter filter = effectFilter;
        if (filter != null) {
            filter.setOutputFrameBuffer(frameBuffer);
        }
    }
}
