package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import app.config3.ConfigProvider;
import app.image.BitmapLoader;
import jp.co.cyberagent.android.gpuimage.entity.TextConfig;
import jp.co.cyberagent.android.gpuimage.entity.ImageAdjustment;
import jp.co.cyberagent.android.gpuimage.entity.HslSettings;

public class h0_2
    extends FilterGroupBase {

    private h1_2 colorFilter;
    private ImageAdjustment lastConfig = new ImageAdjustment();
    private TextConfig currentEffect = new TextConfig();
    private TimedEffectFilter effectFilter;
    private final BitmapLoader timer = new BitmapLoader();
    private final c1_2 frameFilter;
    private final q0_2 imageFilter;
    private final SharpenFilter blendFilter;

    public h0_2(Context context) {
        super(context);
        frameFilter = createFrameFilter();
        imageFilter = new q0_2(context);
        blendFilter = new SharpenFilter(context);
    }

    private void updateColorFilter(ImageAdjustment adjustment) {
        HslSettings hsl;
        if (colorFilter == null) {
            colorFilter = new h1_2(mContext);
            colorFilter.init();
        }
        hsl = adjustment.getHsl();
        colorFilter.setParams(hsl);
    }

    private c1_2 createFrameFilter() {
        try {
            if (ConfigProvider.getInstance().isOptedOut()) {
                return new d1_2(mContext);
            }
        } catch (Exception e) {
            // fall back to the default filter
        }
        return new c1_2(mContext);
    }

    private void applyEffect(TextConfig effect) {
        if (effectFilter == null) {
            return;
        }
        effectFilter.setPhoto(effect.isVisible());
        effectFilter.setEffectValue(effect.getCenterX());
        effectFilter.setEffectInterval(effect.getCenterY());
    }

    private void loadPhotoBitmap(Context context, ImageAdjustment adjustment) {
        if (adjustment.getLabel() == null) {
            return;
        }
        ImageAdjustment previous = lastConfig;
        if ((previous != null) && (TextUtils.equals(previous.getLabel(), adjustment.getLabel()))) {
            return;
        }
        Bitmap bitmap = timer.loadBitmap(context, adjustment.getLabel());
        imageFilter.setBitmap(bitmap, false);
    }

    private void updateFilterTiming() {

        if (effectFilter != null) {
            effectFilter.setStartTime(currentEffect.getLetterSpacing());
            effectFilter.setEndTime(currentEffect.getLineSpacing());
            effectFilter.setProgress(currentEffect.getShadowOpacity());
            effectFilter.setRelativeTime(currentEffect.getRotation());
            effectFilter.setFrameTime(currentEffect.getOffsetX());
        }
    }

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

    private void recreateEffectFilter(TextConfig oldEffect, TextConfig newEffect) {

        if (!TextUtils.equals(newEffect.getText(), oldEffect.getText())) {
            if (effectFilter != null) {
                effectFilter.destroy();
                effectFilter = null;
            }
            if (!newEffect.isTextEmpty()) {
                effectFilter = TimedEffectFilter.createFilter(mContext, newEffect);
                if (effectFilter != null) {
                    effectFilter.init();
                }
            }
        }
    }

    private void updateEffect(TextConfig oldEffect, TextConfig newEffect) {
        recreateEffectFilter(oldEffect, newEffect);
        applyEffect(newEffect);
    }

    private void buildFilterChain(ImageAdjustment adjustment, TextConfig effect) {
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
        if (!effect.isTextEmpty()) {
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
        if (filters.isEmpty()) {
            applyFrameParams(adjustment);
            filters.add(frameFilter);
        }
        updateMergedFilters();
    }

    public void updateFrameTime(long frameTime) {
        c1_2 filter = frameFilter;
        if (filter != null) {
            filter.setFrameTime(frameTime);
        }
    }

    public void setEffect(TextConfig effect) {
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
        k0_2 filter = effectFilter;
        if (filter != null) {
            filter.setOutputFrameBuffer(frameBuffer);
        }
    }
}
