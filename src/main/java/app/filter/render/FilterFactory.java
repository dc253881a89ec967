/*
 * Maps a numeric transition type to a newly built transition filter. Each call constructs a new
 * instance and passes the context and the same type number to its constructor, so a class shared
 * by several types can still tell which one it was made for. Some classes also take a leading
 * integer or colour argument that picks a variant. A type with no case yields null.
 */
package app.filter.render;

import android.content.Context;
import android.graphics.Color;

import app.gpu.transition.BlurEffect;
import app.gpu.transition.CircleRevealFilter;
import app.gpu.transition.ClockWipeFilter;
import app.gpu.transition.CrossFadeFilter;
import app.gpu.transition.CurlTransition;
import app.gpu.transition.DirectionalTransition;
import app.gpu.transition.DirectionalWipeFilter;
import app.gpu.transition.DirectionalWipeFilter2;
import app.gpu.transition.DistortEffect;
import app.gpu.transition.DoorwayFilter;
import app.gpu.transition.FadeColorFilter;
import app.gpu.transition.GeometricMixFilter;
import app.gpu.transition.MosaicEffect;
import app.gpu.transition.PerspectiveFlipTransition;
import app.gpu.transition.RandomSliceFilter;
import app.gpu.transition.ToneEffect;
import app.gpu.transition.TransitionFilter;
import app.gpu.transition.VerticalDoorwayFilter;
import app.gpu.transition.WaveFilter;
import app.gpu.transition.WipeTransition;

public class FilterFactory {
    /**
     * Returns null when transitionFilterType matches no case, because filter starts as null and
     * the switch has no default; callers must check the result before using it.
     */
    public static TransitionFilter create(Context context, int transitionFilterType) {
        TransitionFilter filter = null;
        switch (transitionFilterType) {
            case 1:
                filter = new CrossFadeFilter(context, transitionFilterType);
                break;
            case 2:
                // Types 2 and 3 share one class and differ only in the fill colour, opaque black
                // here and opaque white below, both built with Color.rgb.
                filter = new FadeColorFilter(Color.rgb(0, 0, 0), context, transitionFilterType);
                break;
            case 3:
                filter = new FadeColorFilter(Color.rgb(255, 255, 255), context,
                        transitionFilterType);
                break;
            case 4:
                filter = new CircleRevealFilter(context, transitionFilterType);
                break;
            case 5:
                // Types 5 to 8 use one class with variant arguments 0, 1, 3 and 2 in that order,
                // so type 7 gets 3 and type 8 gets 2; keep that pairing when adding or moving
                // cases.
                filter = new WipeTransition(0, context, transitionFilterType);
                break;
            case 6:
                filter = new WipeTransition(1, context, transitionFilterType);
                break;
            case 7:
                filter = new WipeTransition(3, context, transitionFilterType);
                break;
            case 8:
                filter = new WipeTransition(2, context, transitionFilterType);
                break;
            case 9:
                // Types 9 to 12 follow the same 0, 1, 3, 2 variant pattern as types 5 to 8, but
                // with a different class.
                filter = new DirectionalWipeFilter2(0, context, transitionFilterType);
                break;
            case 10:
                filter = new DirectionalWipeFilter2(1, context, transitionFilterType);
                break;
            case 11:
                filter = new DirectionalWipeFilter2(3, context, transitionFilterType);
                break;
            case 12:
                filter = new DirectionalWipeFilter2(2, context, transitionFilterType);
                break;
            // Types 48 to 51 all build the same class; the only thing that differs between them is
            // the type number passed along.
            case 48:
            case 49:
            case 50:
            case 51:
                filter = new ToneEffect(context, transitionFilterType);
                break;
            // Likewise, types 52 to 56 share one class and are told apart only by the type number.
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
                filter = new MosaicEffect(context, transitionFilterType);
                break;
            // These large type numbers and the 1000-range ones below are matched exactly; a nearby
            // unlisted value such as 4195310 falls through to null.
            case 4195308:
                filter = new DoorwayFilter(context, transitionFilterType);
                break;
            case 4195309:
                filter = new VerticalDoorwayFilter(context, transitionFilterType);
                break;
            case 4195312:
                filter = new WaveFilter(context, transitionFilterType);
                break;
            case 4195319:
                // One variant-taking class serves types 4195319 and 4195321 (variants 0 and 6) and
                // types 1010 to 1014 (variants 1 to 5), so each variant number from 0 to 6 appears
                // exactly once.
                filter = new GeometricMixFilter(0, context, transitionFilterType);
                break;
            case 4195320:
                filter = new PerspectiveFlipTransition(context, transitionFilterType);
                break;
            case 4195321:
                filter = new GeometricMixFilter(6, context, transitionFilterType);
                break;
            case 1000:
                filter = new BlurEffect(context, transitionFilterType);
                break;
            case 1001:
                filter = new ClockWipeFilter(context, transitionFilterType);
                break;
            case 1002:
                filter = new CurlTransition(context, transitionFilterType);
                break;
            case 1003:
                filter = new DistortEffect(context, transitionFilterType);
                break;
            case 1006:
                // Types 1006 and 1007 use a different class from types 9 to 12, with variants 0
                // and 1 only; 1008 has no case and gives null.
                filter = new DirectionalWipeFilter(0, context, transitionFilterType);
                break;
            case 1007:
                filter = new DirectionalWipeFilter(1, context, transitionFilterType);
                break;
            case 1009:
                filter = new RandomSliceFilter(context, transitionFilterType);
                break;
            case 1010:
                filter = new GeometricMixFilter(1, context, transitionFilterType);
                break;
            case 1011:
                filter = new GeometricMixFilter(2, context, transitionFilterType);
                break;
            case 1012:
                filter = new GeometricMixFilter(3, context, transitionFilterType);
                break;
            case 1013:
                filter = new GeometricMixFilter(4, context, transitionFilterType);
                break;
            case 1014:
                filter = new GeometricMixFilter(5, context, transitionFilterType);
                break;
            // Type 8888 builds its class with variant 0 only.
            case 8888:
                filter = new DirectionalTransition(0, context, transitionFilterType);
                break;
        }
        return filter;
    }

}
