package app.filter.blend;

import android.content.Context;

import app.crop2.MediaProperty;
import app.filter2.ImageOverlayFilter;
import jp.co.cyberagent.android.gpuimage.entity.ItemConfig;

/**
 * The grid's background filter: a MediaProperty (the grid's copy of ItemConfig, same keys) is
 * applied as the ItemConfig that ImageOverlayFilter draws from.
 */
public class BlendFilter extends ImageOverlayFilter {

    public BlendFilter(Context context) {
        super(context);
    }

    public void setMediaProperty(MediaProperty property, float aspectRatio) {
        ItemConfig config = new ItemConfig();
        config.setLabel(property.getName());
        config.setZoom(property.getSpeed());
        config.setTypeId(property.getMode());
        config.setOffsets(property.getSize());
        config.setFilePath(property.getPath());
        config.setOrientation(property.getOrder());
        applyEntity(config, aspectRatio);
    }
}
