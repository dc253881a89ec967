/*
 * Binds a private list of ClipItem objects to timeline cells sized by each item's width and
 * height, optionally dims cells that hold a clip, then hands the item to a CellClipView. setItems
 * copies the given list in and refreshes every cell. Index lookups return null when out of range,
 * and sumWidthBefore adds up cell widths.
 */
package app.timeline2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.track.seekbar.CellClipView;
import com.jalralin.track.seekbar.CellDataBuilder;

import app.track.view.OffsetDrawable;
import app.util.AppLog;
import app.util.DensityUtils;
import strings.StringDecoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import slideshow.videomaker.music.photoslideshow.R;

public class ClipAdapter extends RecyclerView.Adapter<XBaseViewHolder> {

    private final String tag = StringDecoder.decode("", "");
    private Context context;
    private CellDataBuilder timeline;
    private List<ClipItem> items = new ArrayList<>();
    private boolean interactive = false;
    private boolean scrolling = false;
    private boolean dimUnselected = false;
    private OffsetDrawable rightCap;
    private OffsetDrawable leftCap;
    private Map<Integer, List<Integer>> trackLabels;

    public ClipAdapter(Context context, CellDataBuilder timeline) {
        this.context = context;
        this.timeline = timeline;
        // Both caps wrap a drawable with a 2dp offset converted to pixels for this context.
        leftCap = new OffsetDrawable(context.getResources().getDrawable(R.drawable.a1h), DensityUtils.dpToPx(context, 2.0f));
        rightCap = new OffsetDrawable(context.getResources().getDrawable(R.drawable.a1g), DensityUtils.dpToPx(context, 2.0f));
    }

    @Override
    public int getItemCount() {
        return this.items != null ? this.items.size() : 0;
    }

    public ClipItem getClipAt(int index) {
        if (index >= 0 && index < this.items.size()) {
            return this.items.get(index);
        }
        return null;
    }

    /**
     * Adds the widths of items before index, stopping at the list end: widths 100, 150 and 80 give
     * 250 for index 2, 330 for index 10, and 0 for index 0 or below.
     */
    public float sumWidthBefore(int index) {
        float totalWidth = 0;
        int width = 0;
        while (width < index && width < this.items.size()) {
            totalWidth += this.items.get(width).width;
            width++;
        }
        return totalWidth;
    }

    public ClipItem getClip(int index) {
        return getClipAt(index);
    }

    /**
     * Returns the adapter's own list, not a copy; changes made through it reach the views only
     * after a notify call.
     */
    public List<ClipItem> getItems() {
        return items;
    }

    public Map<Integer, List<Integer>> getTrackLabels() {
        return trackLabels;
    }

    public List<ClipItem> getClipList() {
        return items;
    }

    @Override
    public void onBindViewHolder(XBaseViewHolder holder, int position) {
        ClipItem clip = this.items.get(position);
        CellClipView clipView = (CellClipView) holder.getView(R.id.aem);
        holder.setViewWidth(com.hjq.toast.R.id.layout, clip.width)
              .setViewHeight(com.hjq.toast.R.id.layout, clip.height)
              .setGone(R.id.akc, true);

        // Placeholders are never dimmed; the else branch clears the filter because holders are
        // reused and may still carry the half-transparent black DARKEN filter from an earlier
        // bind.
        if (this.dimUnselected && !clip.isPlaceholder()) {
            holder.setImageColorFilterMode(R.id.aem, Color.argb(128, 0, 0, 0), PorterDuff.Mode.DARKEN);
        } else {
            holder.setImageColorFilter(R.id.aem, null);
        }
        clipView.setInfo(clip);
    }

    @Override
    public XBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new XBaseViewHolder(LayoutInflater.from(this.context).inflate(R.layout.b4, parent, false));
    }

    /**
     * A null list is logged and ignored, leaving the current items in place.
     */
    public void setItems(List<ClipItem> itemsList) {
        if (itemsList == null) {
            AppLog.error(tag, StringDecoder.decode("", ""));
        } else {
            this.items.clear();
            this.items.addAll(itemsList);
            notifyDataSetChanged();
        }
    }

    public void setTrackLabels(Map<Integer, List<Integer>> trackMap) {
        this.trackLabels = trackMap;
    }

    /**
     * No refresh is triggered here; the new value applies as cells are bound again.
     */
    public void setDimUnselected(boolean dim) {
        this.dimUnselected = dim;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }
}
