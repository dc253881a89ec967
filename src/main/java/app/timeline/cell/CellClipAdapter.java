/*
 * Supplies a RecyclerView with one item per timeline cell and keeps its own copy of the cell list.
 * Each bind sizes the item layout from the cell's pixel fields, hands the cell to the thumbnail
 * view, and then applies or clears a darkening filter. setCellClips refreshes every item, while
 * the flag setters only take effect on later binds.
 */
package app.timeline.cell;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.util.DimensionUtils;
import app.util.Logger;
import app.timeline.OffsetDrawable;

import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.track.seekbar.CellClipView;
import com.jalralin.track.seekbar.CellSourceProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import slideshow.videomaker.music.photoslideshow.R;

public class CellClipAdapter extends RecyclerView.Adapter<XBaseViewHolder> {
    private final String tag = "CelllineAdapter";
    private List<CellClipInfo> cellClips;
    private CellSourceProvider seekBar;
    private Context context;
    private Map<Integer, List<Integer>> markers;
    private OffsetDrawable soundIcon;
    private OffsetDrawable pencilIcon;

    private boolean volumeVisible = false;
    private boolean selectable = false;
    private boolean dimUnbound = false;

    public CellClipAdapter(Context context, CellSourceProvider seekBar) {
        cellClips = new ArrayList();
        this.context = context;
        this.seekBar = seekBar;
        soundIcon = new OffsetDrawable(context.getResources().getDrawable(R.drawable.icon_timeline_sound), DimensionUtils.dpToPx(context, 2.0F));
        pencilIcon = new OffsetDrawable(context.getResources().getDrawable(R.drawable.icon_timeline_pencil), DimensionUtils.dpToPx(context, 2.0F));
    }

    /**
     * Copies the elements, so later edits to the caller's list are not seen. A null list is logged
     * and leaves the current cells and views untouched.
     */
    public void setCellClips(List<CellClipInfo> cellList) {
        if (cellList == null) {
            Logger.error(tag, "setCellClipInfos failed: list == null");
            return;
        }
        cellClips.clear();
        cellClips.addAll(cellList);
        notifyDataSetChanged();
    }

    public void setMarkers(Map<Integer, List<Integer>> markers) {
        this.markers = markers;
    }

    /**
     * Read only in onBindViewHolder and triggers no refresh, so items already on screen keep their
     * old tint until they are rebound.
     */
    public void setDimUnbound(boolean dim) {
        dimUnbound = dim;
    }

    public void setVolumeVisible(boolean visible) {
        volumeVisible = visible;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    @Override
    public int getItemCount() {
        return cellClips != null ? cellClips.size() : 0;
    }

    /**
     * Returns null instead of throwing for an index outside the list, so callers must check the
     * result.
     */
    public CellClipInfo getCellClipAt(int index) {
        if (index >= 0 && index < cellClips.size()) {
            return cellClips.get(index);
        }
        return null;
    }

    /**
     * Sums widthPx of the cells before index, so the result is in pixels: widths 100, 150 and 80
     * with index 2 give 250. An index of 0 or less gives 0, and an index past the end sums every
     * cell.
     */
    public float totalDurationBefore(int index) {
        float x = 0;
        for (int i = 0; i < index && i < cellClips.size(); i++) {
            x += (float) cellClips.get(i).widthPx;
        }

        return x;
    }

    public CellClipInfo findCellClip(int index) {
        return getCellClipAt(index);
    }

    /**
     * Returns the adapter's own list, not a copy, so changing it directly skips
     * notifyDataSetChanged.
     */
    public List<CellClipInfo> getCellClips() {
        return cellClips;
    }

    public Map<Integer, List<Integer>> getMarkers() {
        return markers;
    }

    public List<CellClipInfo> getClipList() {
        return cellClips;
    }

    @Override
    public void onBindViewHolder(XBaseViewHolder holder, int position) {
        CellClipInfo cellClip = cellClips.get(position);
        CellClipView cioew = holder.getView(R.id.thumbnail_view);
        // Item width comes from the cell's widthPx and height from its offsetPx.
        holder.setViewWidth(R.id.layout, cellClip.widthPx).setViewHeight(R.id.layout, cellClip.offsetPx).setGone(R.id.volume_view, true);
        // Darken cells that are backed by a media clip while dimming is enabled
        if (dimUnbound && !cellClip.isUnbound()) {
            holder.setImageColorFilterMode(R.id.thumbnail_view, Color.argb(128, 0, 0, 0), PorterDuff.Mode.DARKEN);
        } else {
            // Clearing is needed because view holders are recycled and would otherwise keep the
            // filter set for a previous cell.
            holder.setImageColorFilter(R.id.thumbnail_view, null);
        }

        cioew.setInfo(cellClip);
    }

    @Override
    public XBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself.
        return new XBaseViewHolder(LayoutInflater.from(context).inflate(R.layout.clip_item_layout, parent, false));
    }
}
