/*
 * Plain holder for one clip's render state (time window, source, target and overlay render params,
 * mask property, decorations, picture-in-picture data and alpha), with no behavior.
 */
package render;

import com.jalralin.graphicproc.graphicsitems.ImageItem4;
import java.util.List;
import jp.co.cyberagent.android.gpuimage.entity.PipEffectData;
import app.crop2.EffectProperty;

public class ClipState {
    public long startTime;
    public long duration;

    public ClipRenderParams sourceFilter;
    public List<ClipRenderParams> overlayFilters;
    public ClipRenderParams targetFilter;
    public List<ClipRenderParams> filters;

    public EffectProperty maskParams;
    public List<ImageItem4> decorations;

    public PipEffectData pipEffect;

    public float alpha;
}
