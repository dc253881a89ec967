/*
 * getFilter looks up a filter by the property's level, builds and initializes it on the first
 * request, and returns that same instance for every later request with that level. release
 * destroys every cached filter and empties the map, so the next getFilter builds fresh ones.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import app.crop2.TransformProperty;
import app.mosaic.MagnifierFilter;
import app.mosaic.MosaicBlurFilter;
import app.mosaic.MosaicDotFilter;
import app.mosaic.MosaicFilter;
import app.mosaic.MosaicGlassFilter;
import app.mosaic.MosaicSquareFilter;
import app.mosaic.MosaicTriangleFilter;

/**
 * Creates and caches one mosaic filter per type (TransformProperty.level); type 5 is the
 * full-screen magnifier. Twin of FilterCache, which does the same for MatrixParams.style.
 */
public class MosaicFilterCache {

    private final Context context;
    private final Map<Integer, MosaicFilter> filters = new HashMap<>();

    public MosaicFilterCache(Context context) {
        this.context = context;
    }

    private static MosaicFilter createFilter(Context context, int level) {
        MosaicFilter f;
        // Levels one to five select their own filter types; any other value, including zero or a
        // negative level, falls back to the square mosaic.
        switch (level) {
            case 1:
                f = new MosaicTriangleFilter(context);
                break;
            case 2:
                f = new MosaicDotFilter(context);
                break;
            case 3:
                f = new MosaicGlassFilter(context);
                break;
            case 4:
                f = new MosaicBlurFilter(context);
                break;
            case 5:
                f = new MagnifierFilter(context);
                break;
            default:
                f = new MosaicSquareFilter(context);
                break;
        }
        return f;
    }

    public MosaicFilter getFilter(TransformProperty property) {
        if (property == null) {
            return null;
        }
        // The map key is the raw level, so unknown levels such as 0 and 9 each get their own
        // square filter instead of sharing one.
        MosaicFilter f = filters.get(property.level);
        if (f == null) {
            f = createFilter(context, property.level);
            // Initialization happens once, here, before caching; a filter taken from the map is
            // not initialized again.
            f.init();
            filters.put(property.level, f);
        }
        return f;
    }

    public void release() {
        for (MosaicFilter f : this.filters.values()) {
            if (f != null) {
                f.destroy();
            }
        }
        this.filters.clear();
    }
}
