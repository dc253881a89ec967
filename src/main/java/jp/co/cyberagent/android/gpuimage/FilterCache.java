/*
 * Maps the integer style of a MatrixParams to a filter, creating it on first request and reusing
 * it afterwards. getFilter creates the filter, calls init and stores it under the style key.
 * destroy calls onDestroy on every cached filter and empties the map, so a later getFilter builds
 * fresh filters.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import gpu.filter.AbstractBitmapFilter;
import filter.BlendFilter;
import filter.CellPosition;
import filter.CellStyle;
import filter.FrameRenderer;
import filter.InputSurface;
import filter.OverlayRenderer;

import jp.co.cyberagent.android.gpuimage.entity.MatrixParams;

/**
 * Creates and caches one filter per style.
 */
public class FilterCache {

    private final Context context;
    /**
     * Keyed by style; entries are already initialized because init runs before put.
     */
    private final Map<Integer, AbstractBitmapFilter> filters = new HashMap<>();

    public FilterCache(Context context) {
        this.context = context;
    }

    private static AbstractBitmapFilter createFilter(Context context, int style) {
        AbstractBitmapFilter f;
        switch (style) {
            case 1:
                f = new InputSurface(context);
                break;
            case 2:
                f = new CellStyle(context);
                break;
            case 3:
                f = new CellPosition(context);
                break;
            case 4:
                f = new FrameRenderer(context);
                break;
            case 5:
                f = new BlendFilter(context);
                break;
            // Any style outside 1 to 5, such as 0 or 9, gets an OverlayRenderer. Since the key is
            // the style, 0 and 9 each get their own instance.
            default:
                f = new OverlayRenderer(context);
                break;
        }
        return f;
    }

    public AbstractBitmapFilter getFilter(MatrixParams param) {
        if (param == null) {
            return null;
        }
        AbstractBitmapFilter f = filters.get(param.style);
        if (f == null) {
            f = createFilter(context, param.style);
            // init runs once per style, before caching, so later lookups return the initialized
            // filter unchanged.
            f.init();
            filters.put(param.style, f);
        }
        return f;
    }

    public void destroy() {
        for (AbstractBitmapFilter f : this.filters.values()) {
            if (f != null) {
                f.onDestroy();
            }
        }
        this.filters.clear();
    }
}
