/*
 * Binds VideoItem cells and is chosen for a position when isForViewType finds a VideoItem there.
 * An item with an icon resource shows only the back view and icon. Any other item gets a duration
 * label whose margins depend on selection, plus a thumbnail from the loader. The stored duration
 * is shown when it falls inside the range the base class sets; otherwise it is read from the file
 * in the background.
 */
package ui.thumbnail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.jalralin.instashot.adapter.base.XBaseViewHolder;

import app.util.DensityUtils;

import model.MediaItem2;
import model.VideoItem;

import java.util.List;

import app.util2.AppUtils;

import app.gallery.ThumbnailLoader;

import strings.StringDecoder;

import slideshow.videomaker.music.photoslideshow.R;

public class VideoThumbnailAdapter extends BaseThumbnailAdapter<VideoItem> {
    private final String tag = StringDecoder.decode("", "");
    private final int gapPx;

    public VideoThumbnailAdapter(Context context, boolean centerCrop, ThumbnailLoader thumbnailLoader) {
        super(context, centerCrop, thumbnailLoader);

        context.getResources().getInteger(R.integer.b7);
        DensityUtils.dpToPx(context, 4);
        // 1.5 dp converted to pixels; used as the duration label's margin on selected items.
        this.gapPx = (int) DensityUtils.dpToPx(context, 1.5f);
    }

    @Override
    protected boolean isForViewType(MediaItem2 item, List<MediaItem2> items, int position) {
        return item instanceof VideoItem;
    }

    @Override
    protected void onBindViewHolder(VideoItem item, XBaseViewHolder holder, List<Object> obj) {
        // The empty cell never calls the thumbnail loader, and the duration text is left as it
        // was.
        if (item.getIconResId() != 0) { // EMPTY VIEW
            holder.setVisible(R.id.bo, true)
                    .setVisible(R.id.a4a, false)
                    .setVisible(R.id.mk, false)
                    .setVisible(com.hjq.toast.R.id.text, false);

            holder.setImageResource(R.id.up, item.getIconResId());

            return;
        }

        // Every view hidden by the empty branch is turned back on here, because a recycled cell
        // may have been an empty cell before.
        holder.setVisible(R.id.bo, false)
                .setVisible(R.id.a4a, true)
                .setVisible(R.id.mk, true)
                .setVisible(com.hjq.toast.R.id.text, false);

        TextView selectView = holder.getView(com.hjq.toast.R.id.text);
        AppCompatTextView durationView = holder.getView(R.id.mk);

        // The cast needs the duration label's parent to be a ConstraintLayout.
        ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) durationView.getLayoutParams();

        int gap = item.isSelected() ? gapPx : 0;

        // A selected item gets the gap on its left, right and bottom, and an unselected one gets
        // zero, so a recycled cell loses an old margin.
        layoutParams.setMargins(gap, 0, gap, gap);

        // A stored duration outside (0, MAX_DURATION) is not trusted and is read from the file again.
        if (item.getDuration() > 0 && item.getDuration() < MAX_DURATION) {
            // A stored value is formatted by AppUtils.formatDuration, while a value read in the
            // background is formatted by the base class's formatDuration.
            durationView.setText(AppUtils.formatDuration(item.getDuration()));
        } else {
            loadDuration(context, durationView, item);
        }

        if (thumbnailLoader != null) {
            thumbnailLoader.loadThumbnail(item, holder.getView(R.id.up), thumbSize, thumbSize);
        }
    }

    @Override
    protected XBaseViewHolder onCreateViewHolder(ViewGroup parent) {
        return new XBaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.i_, parent, false));
    }
}
