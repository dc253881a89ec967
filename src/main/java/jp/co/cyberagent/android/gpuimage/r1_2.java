/*
 * Builds and keeps a GPU filter chain from two inputs: an ImageAdjustment passed to p and a
 * TextConfig passed to n. Each call stores its input in h or i, so the other half is reused when
 * only one changes. o clears and refills the filter list in a fixed order: lookup, white balance,
 * adjust, timed effect, then HSL. The timed-effect filter f and the HSL filter g are created
 * lazily. f also receives timing values from i before every draw.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import app.config3.ConfigProvider;
import app.image.BitmapLoader;
import jp.co.cyberagent.android.gpuimage.entity.TextConfig;
import jp.co.cyberagent.android.gpuimage.entity.ImageAdjustment;

public class r1_2 extends FilterGroupBase {
    private final LookupFilter c;
    private final b1_2 d;
    private final BitmapLoader j = new BitmapLoader();
    private final AdjustFilter e;
    /**
     * Last applied adjustment and text config. Incoming values are compared with these to skip
     * redundant work, and each is reused when the other input changes.
     */
    private ImageAdjustment h = new ImageAdjustment();
    private TextConfig i = new TextConfig();
    /**
     * Null whenever no timed effect is active. l recreates it only when the text changes, and m
     * drops it for italic configs.
     */
    private TimedEffectFilter f;
    private HslFilter g;

    public r1_2(Context context) {
        super(context);
        // The adjust filter variant is picked once here and kept for the object's lifetime.
        e = g();
        c = new LookupFilter(context);
        d = new b1_2(context);
    }

    private void f(ImageAdjustment entity) {
        // The HSL filter is built and initialized on first need only; later calls just push new
        // parameters.
        if (g == null) {
            g = new HslFilter(mContext);
            g.init();
        }
        g.setParams(entity.getHsl());
    }

    // Falls back to the basic filter when the config lookup fails.
    private AdjustFilter g() {
        try {
            if (ConfigProvider.getInstance().isOptedOut()) {
                return new HighQualityAdjustFilter(mContext);
            }
        } catch (Exception ignored) {
        }
        return new AdjustFilter(mContext);
    }

    private void h(TextConfig effect) {
        if (f == null) {
            return;
        }
        f.setPhoto(effect.isVisible());
        f.setEffectValue(effect.getCenterX());
        f.setEffectInterval(effect.getCenterY());
    }

    private void i(Context context, ImageAdjustment entity) {
        if (entity.getLabel() == null) {
            return;
        }
        // Skips reloading the lookup bitmap when the label matches the previously applied
        // adjustment's label.
        if (h != null && TextUtils.equals(h.getLabel(), entity.getLabel())) {
            return;
        }
        Bitmap bitmap = j.loadBitmap(context, entity.getLabel());
        c.d(bitmap, false);
    }

    private void j() {
        if (f == null) {
            return;
        }
        // Runs before every draw, so timing values from the stored TextConfig always reach the
        // current timed-effect filter.
        f.setStartTime(this.i.getLetterSpacing());
        f.setEndTime(this.i.getLineSpacing());
        f.setProgress(this.i.getShadowOpacity());
        f.setRelativeTime(this.i.getRotation());
        f.setFrameTime(this.i.getOffsetX());
    }

    private void k(ImageAdjustment entity) {
        // Copies every adjustment value into the adjust filter; it is called both for non-neutral
        // entities and for the empty-chain fallback.
        e.n(entity.getVignette());
        e.i(entity.getGamma());
        e.d(entity.getBrightness());
        e.c(entity.getContrast());
        e.m(entity.getHue());
        e.r(entity.getSharpness());
        e.h(entity.getScale());
        e.q(entity.getHighlight());
        e.g(entity.getShadow());
        e.f(entity.getGrain());
        e.e(entity.getExposure());
        e.j(entity.getCurveIndex());
        e.k(entity.getTint());
        e.o(entity.getLutIndex());
        e.p(entity.getTemperature());
        e.l(entity.getSaturation());
    }

    private void l(TextConfig old, TextConfig effect) {
        // An existing filter is kept when the text is unchanged. With no filter yet, one is always
        // rebuilt.
        if (f != null && TextUtils.equals(effect.getText(), old.getText())) {
            return;
        }
        if (f != null) {
            f.destroy();
            f = null;
        }
        if (effect.isTextEmpty()) {
            return;
        }
        f = TimedEffectFilter.createFilter(mContext, effect);
        if (f != null) {
            f.init();
        }
    }

    private void m(TextConfig old, TextConfig effect) {
        // An italic config tears down any timed effect. Otherwise the effect is rebuilt if needed,
        // then its visibility and values are set.
        if (effect.isItalic()) {
            if (f != null) {
                f.destroy();
                f = null;
            }
        } else {
            l(old, effect);
            h(effect);
        }
    }

    private void o(ImageAdjustment entity, TextConfig effect) {
        // The filter list order below is the order effects are applied in the merged chain.
        clearFilterLists();

        if (entity.hasLabel()) {
            c.h(entity.getOpacity());
            filters.add(c);
        }
        if (entity.hasWhiteBalance()) {
            d.a(entity.getWhiteBalance());
            filters.add(d);
        }
        if (!entity.isNeutral()) {
            k(entity);
            filters.add(e);
        }
        // The filter is added only if creation succeeded, since createFilter may return null.
        if (!effect.isTextEmpty() && !effect.isItalic() && f != null) {
            filters.add(f);
        }
        if (!entity.getHsl().isIdentity()) {
            f(entity);
            filters.add(g);
        }

        // Keep at least one filter in the chain.
        if(filters.isEmpty()) {
            k(entity);
            filters.add(e);
        }
        updateMergedFilters();
    }

    public void n(TextConfig effect) {
        // m runs before i is replaced, so l compares the new text with the previous config's text.
        m(i, effect);
        o(h, effect);
        i = effect;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        j.recycle();
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        j();
    }

    @Override
    public void onInit() {
        // f and g initialize themselves when created, so only the three fixed filters are
        // initialized here.
        if (isInitialized()) {
            return;
        }
        d.init();
        e.init();
        c.init();
        mIsInitialized = true;
    }

    public void p(Context context, ImageAdjustment entity) {
        // The label check in i must run before h is overwritten, because it compares against the
        // old entity.
        i(context, entity);
        o(entity, i);
        h = entity;
    }

    @Override
    public void setOutputFrameBuffer(int frameBuffer) {
        super.setOutputFrameBuffer(frameBuffer);
        // The timed-effect filter sits outside the base group's handling here, so it gets the
        // framebuffer forwarded directly.
        if (f != null) {
            f.setOutputFrameBuffer(frameBuffer);
        }
    }

}
