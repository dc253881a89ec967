/*
 * Wraps a project's graphic items and an optional watermark renderer behind the BaseFilter
 * lifecycle. It draws the base pass, then the watermark, and forwards init, resize, alpha support
 * and destroy to the watermark helper when one exists.
 */
package app.render;

import android.content.Context;

import app.brand.render.BrandLayerRenderer;

import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.instashot.videoengine.VideoProject;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.BaseFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class ItemLayerRenderer extends BaseFilter {

    private final String tag = "ItemLayerRenderer";

    private final Context context;

    private BrandLayerRenderer itemEffect;

    private final VideoProject clip;
    private final List<GraphicItem> items;

    private long timestamp;

    private final GPUImageFilter baseFilter;

    /**
     * Items are collected once here, and baseFilter is initialised immediately rather than in
     * onInit.
     */
    public ItemLayerRenderer(Context context, VideoProject clip) {
        this.context = context;
        this.clip = clip;

        items = clip.getAllItems(context);
        baseFilter = new GPUImageFilter(context);
        baseFilter.init();

        // Without a watermark, itemEffect stays null and every forwarding call below is skipped.
        if (clip.watermark != null) {
            itemEffect = clip.watermark.getHelper();
        }
    }

    private void updateLayout() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        baseFilter.destroy();
        if (itemEffect != null) {
            itemEffect.onDestroy();
            itemEffect = null;
        }
        // After the GL resources are freed, each item's layout is refreshed.
        for (GraphicItem item : items) {
            item.refreshLayout();
        }
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void onDraw(int textureId) {
        // The watermark draws after the base pass with the same texture id, so it lands on top.
        super.onDraw(textureId);
        if (itemEffect != null) {
            itemEffect.onDraw(textureId);
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        updateLayout();
        baseFilter.onOutputSizeChanged(width, height);
        if (itemEffect != null) {
            itemEffect.onOutputSizeChanged(width, height);
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        if (itemEffect != null) {
            itemEffect.onInit();
        }
    }

    @Override
    public void setSupportAlpha(boolean supportAlpha) {
        super.setSupportAlpha(supportAlpha);
        if (itemEffect != null) {
            itemEffect.setSupportAlpha(supportAlpha);
        }
    }
}
