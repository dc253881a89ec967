/*
 * Maps an integer filter type to a RenderListener, passing the type into each constructor. Several
 * classes serve more than one type and are told apart by an extra mode argument and by the type
 * itself. Any type without a case, including 0 and negative values, falls back to a DefaultFilter,
 * so the method never returns null.
 */
package app.effects2;

import android.content.Context;
import android.graphics.Color;

import filters.ChromaticFilter;
import filters.BlurFilter;
import filters.ColorBalanceFilter;
import filters.ColorCurveFilter;
import filters.DefaultFilter;
import filters.DistortFilter;
import filters.EmbossFilter;
import filters.FrostFilter;
import filters.GlitchFilter;
import filters.GradientFilter;
import filters.GrainFilter;
import filters.GrayscaleFilter;
import filters.HalftoneFilter;
import filters.KaleidoscopeFilter;
import filters.LightLeakFilter;
import filters.MirrorFilter;
import filters.NoiseFilter;
import filters.ParticleFilter;
import filters.PassThroughFilter;
import filters.PixelMoshFilter;
import filters.PixelateFilter;
import filters.RenderListener;
import filters.RgbSplitFilter;
import filters.RippleFilter;
import filters.ScanlineFilter;
import filters.SepiaFilter;
import filters.ShakeFilter;
import filters.SharpenFilter;
import filters.SolidColorFilter;
import filters.SwirlFilter;
import filters.ToneFilter;
import filters.TransformFilter;
import filters.VignetteFilter;
import filters.WaveFilter;
import filters.ZoomFilter;

public class FilterFactory {

    public static RenderListener createFilter(Context context, int filterType) {
        // Left null by the default branch so the fallback below applies.
        RenderListener filter = null;

        switch (filterType) {
            case 1:  filter = new PassThroughFilter(context, filterType); break;
            // Types 2 and 3 share SolidColorFilter, fixed to opaque black and opaque white
            // respectively.
            case 2:  filter = new SolidColorFilter(Color.rgb(0,0,0), context, filterType); break;
            case 3:  filter = new SolidColorFilter(Color.rgb(255,255,255), context, filterType); break;
            case 4:  filter = new GrayscaleFilter(context, filterType); break;
            // ColorCurveFilter modes do not follow type order: 5 gives 0, 6 gives 1, 7 gives 3 and
            // 8 gives 2; ColorBalanceFilter below follows the same pattern for types 9 to 12.
            case 5: filter = new ColorCurveFilter(0, context, filterType); break;
            case 6: filter = new ColorCurveFilter(1, context, filterType); break;
            case 7: filter = new ColorCurveFilter(3, context, filterType); break;
            case 8: filter = new ColorCurveFilter(2, context, filterType); break;
            case 9: filter = new ColorBalanceFilter(0, context, filterType); break;
            case 10: filter = new ColorBalanceFilter(1, context, filterType); break;
            case 11: filter = new ColorBalanceFilter(3, context, filterType); break;
            case 12: filter = new ColorBalanceFilter(2, context, filterType); break;
            // The types jump in ranges with gaps; for example, 1004, 1005 and 1008 have no case
            // and produce DefaultFilter.
            case 1000:  filter = new BlurFilter(context, filterType); break;
            case 1001:  filter = new SharpenFilter(context, filterType); break;
            case 1002:  filter = new EmbossFilter(context, filterType); break;
            case 1003:  filter = new PixelateFilter(context, filterType); break;
            case 1006:  filter = new GradientFilter(0, context, filterType); break;
            case 1007:  filter = new GradientFilter(1, context, filterType); break;
            case 1009:  filter = new VignetteFilter(context, filterType); break;
            // ToneFilter modes 1 to 5 come from types 1010 to 1014; modes 0 and 6 come from
            // 4195319 and 4195321 further down.
            case 1010:  filter = new ToneFilter(1, context, filterType); break;
            case 1011:  filter = new ToneFilter(2, context, filterType); break;
            case 1012:  filter = new ToneFilter(3, context, filterType); break;
            case 1013:  filter = new ToneFilter(4, context, filterType); break;
            case 1014:  filter = new ToneFilter(5, context, filterType); break;
            // 8888 is the only type mapped to SepiaFilter, and it always uses mode 0.
            case 8888:  filter = new SepiaFilter(0, context, filterType); break;
            case 10000:  filter = new GlitchFilter(context, filterType); break;
            case 10001:  filter = new DistortFilter(context, filterType); break;
            case 10002:  filter = new WaveFilter(context, filterType); break;
            case 10003:  filter = new SwirlFilter(context, filterType); break;
            case 10004:  filter = new MirrorFilter(context, filterType); break;
            case 10005:  filter = new KaleidoscopeFilter(context, filterType); break;
            case 10006:  filter = new RippleFilter(context, filterType); break;
            case 10007:  filter = new HalftoneFilter(context, filterType); break;
            case 11000:  filter = new ParticleFilter(context, filterType); break;
            case 11001:  filter = new LightLeakFilter(context, filterType); break;
            case 11002:  filter = new PixelMoshFilter(context, filterType); break;
            case 11003:  filter = new RgbSplitFilter(context, filterType); break;
            case 11004:  filter = new ChromaticFilter(context, filterType); break;
            case 11005:  filter = new ZoomFilter(context, filterType); break;
            // 11006 and 11007 both build ShakeFilter, and 11008 and 11009 both build
            // ScanlineFilter; only the filterType passed in differs.
            case 11006:  filter = new ShakeFilter(context, filterType); break;
            case 11007:  filter = new ShakeFilter(context, filterType); break;
            case 11008:  filter = new ScanlineFilter(context, filterType); break;
            case 11009:  filter = new ScanlineFilter(context, filterType); break;
            // These large values are not contiguous, so, for example, 4195310 falls through to
            // DefaultFilter.
            case 4195308:  filter = new NoiseFilter(context, filterType); break;
            case 4195309:  filter = new GrainFilter(context, filterType); break;
            case 4195312:  filter = new FrostFilter(context, filterType); break;
            case 4195319:  filter = new ToneFilter(0, context, filterType); break;
            case 4195320:  filter = new TransformFilter(context, filterType); break;
            case 4195321:  filter = new ToneFilter(6, context, filterType); break;
            default:
                break;
        }

        if (filter == null) {
            // DefaultFilter takes no filterType, so the requested type is not kept for unmatched
            // values; createFilter(ctx, 13) returns new DefaultFilter(ctx).
            filter = new DefaultFilter(context);
        }
        return filter;
    }
}
