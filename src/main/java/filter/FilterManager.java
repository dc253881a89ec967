package filter;

import android.content.Context;

import com.jalralin.instashot.common.TimelineManager;

import app.model.resource.RemoteResource;
import jp.co.cyberagent.android.gpuimage.entity.ImageAdjustment;

/**
 * Applies one filter to the whole slideshow: every clip of the timeline gets the filter's id and
 * its lookup file, as the filter panel does for a single clip.
 */
public class FilterManager {
    private static volatile FilterManager instance;
    private final Context context;

    private FilterManager(Context context) {
        this.context = context;
    }

    public static FilterManager getInstance(Context context) {
        if (instance == null) {
            synchronized (FilterManager.class) {
                if (instance == null) {
                    instance = new FilterManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void applyFilter(RemoteResource filter) {
        if (filter == null) {
            return;
        }
        String label = filter.resolveLocalPath(context);
        TimelineManager clips = TimelineManager.getInstance(context);
        for (int i = 0; i < clips.getClipCount(); i++) {
            ImageAdjustment adjustment = clips.getClip(i).getMaskParams();
            adjustment.setMode(filter.id);
            adjustment.setLabel(label);
        }
    }
}
