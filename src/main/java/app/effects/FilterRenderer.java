/*
 * Renders one effect into a FrameBuffer through a TimedEffectFilter and keeps that buffer for
 * reuse. The constructor fixes a square output size from the memory-cache budget. render rebuilds
 * the filter only when the effect class name changes, configures it, and draws into a texture
 * through the FilterHub's filter. effectEntity and renderTask record the last render, and render
 * and getCachedRender reuse the buffer only while both still match.
 */
package app.effects;

import android.content.Context;
import android.text.TextUtils;

import app.imageloader.MemorySizeCalculator;

import com.jalralin.graphicproc.utils.FilterHub;

import app.util.AppLog;
import app.util.DeviceCapabilities;

import jp.co.cyberagent.android.gpuimage.TimedEffectFilter;
import app.crop2.EffectProperty;

import app.image.QuadBuffers;
import app.image.FrameBuffer;

import strings.StringDecoder;

public class FilterRenderer {

    /**
     * Starts as a fresh EffectProperty and is replaced after each completed render, so comparisons
     * against it decide both filter rebuilding and buffer reuse.
     */
    public EffectProperty effectEntity = new EffectProperty();
    private Context context;
    private TimedEffectFilter filter;
    public FrameBuffer renderTask;
    private int outputSize = 360;

    public FilterRenderer(Context context) {
        this.context = context;
        MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context).setMemoryCacheScreens(6).build();
        int sizeMB = calculator.getMemoryCacheSize() / 1024;
        // 480 on low-end devices or when the budget divided by 1024 is under 30000, otherwise 960;
        // a 40,000,000 byte budget gives 39062, so 960 unless the device is low-end.
        outputSize = DeviceCapabilities.isLowEndDeviceCached(context) || sizeMB < 30000 ? 480 : 960;
    }

    private void rebuildFilterIfNeeded(EffectProperty entity) {
        // An unchanged class name keeps the current filter, even a null one.
        if (!TextUtils.equals(entity.getClassName(), effectEntity.getClassName())) {
            if (filter != null) {
                filter.destroy();
                filter = null;
            }

            if (!entity.isEmpty()) {
                filter = TimedEffectFilter.createImageTimeConsumFilter(context, entity);
            }
        }
    }

    public void cancelRender() {
        if (renderTask != null) {
            renderTask.release();
        }
    }

    public void render(FilterHub glFilterGenerator, EffectProperty entity) {
        if (entity.equals(effectEntity) && renderTask != null && renderTask.isValid()) {
            return;
        }

        if (renderTask != null) {
            renderTask.release();
        }

        rebuildFilterIfNeeded(entity);
        if (filter == null) {
            return;
        }

        filter.init();
        filter.setPhoto(entity.isPhoto());
        filter.setEffectValue(entity.getValue());
        filter.setEffectInterval(entity.getInterval());
        filter.onOutputSizeChanged(outputSize, outputSize);
        renderTask = glFilterGenerator.getGlFilter().renderToTexture(filter, -1, 0, QuadBuffers.vertexBuffer, QuadBuffers.textureBuffer);
        AppLog.error(StringDecoder.decode("", ""), StringDecoder.decode("", "") + entity.getValue());
        try {
            // If cloning fails, effectEntity keeps the previous effect, so the next call with this
            // entity renders again.
            effectEntity = (EffectProperty) entity.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike cancelRender, this destroys the buffer and drops the reference, so render and
     * getCachedRender start over.
     */
    public void releaseRender() {
        if (renderTask != null) {
            renderTask.destroy();
            renderTask = null;
        }
    }

    public FrameBuffer getCachedRender(EffectProperty entity) {
        if (entity.equals(effectEntity) && renderTask != null && renderTask.isValid()) {
            return renderTask;
        }
        return null;
    }

    public FrameBuffer getRenderTask() {
        return renderTask;
    }
}
