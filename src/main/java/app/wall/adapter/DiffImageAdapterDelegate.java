/*
 * Binds image items in the media wall. For each item it sets the gif badge, the selection number,
 * the selected state, and either a blank-clip placeholder or a loaded thumbnail. The number comes
 * from the item's position, by path, in the shared items list. When the centerCrop setting no
 * longer matches the view's scale type, a transition animates the switch, with a black background
 * during it.
 */
package app.wall.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.wall.ThumbnailRequester;

import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.instashot.common.ClipPathFetcher;

import androidx.transition.Transition;
import androidx.transition.TransitionListenerAdapter;

import java.util.List;

import model.ImageItem;
import model.MediaItem2;

import slideshow.videomaker.music.photoslideshow.R;

public class DiffImageAdapterDelegate extends DiffBaseAdapterDelegate<ImageItem> {
    private final String TAG4 = "DiffImageAdapterDelegate";
    /**
     * Source of the number shown on selected items: its list position plus one.
     */
    private final List<MediaItem2> items;

    public DiffImageAdapterDelegate(Context context, boolean centerCrop, ThumbnailRequester ThumbnailRequester, List<MediaItem2> items) {
        super(context, centerCrop, ThumbnailRequester);
        this.items = items;
    }

    /**
     * Matches by non-empty path. indexOf then rescans and returns the first element equal to the
     * match. Returns -1 when the list is null or nothing matches. For the path of the third list
     * entry, the label shows "3".
     */
    private int indexOfItem(ImageItem item) {
        if (this.items != null) {
            for (MediaItem2 cur : this.items) {
                String curPath = cur.getPath();
                String path = item.getPath();
                if (!TextUtils.isEmpty(curPath) && !TextUtils.isEmpty(path) && curPath.equals(path)) {
                    return this.items.indexOf(cur);
                }
            }
        }

        return -1;
    }

    @Override
    protected boolean isForViewType(MediaItem2 item, List<MediaItem2> items, int position) {
        return item instanceof ImageItem;
    }

    @Override
    protected void onBindViewHolder(ImageItem item, XBaseViewHolder holder, List<Object> payloads) {
        boolean select = item.isSelected();
        boolean gif = item.isGif();
        // The badge is reset on each bind, because holders are recycled. For a gif with
        // allowSelect true, it is marked gone unless selectionMode is on and the item is selected.
        // With allowSelect false it is never marked gone here.
        holder.setGone(R.id.imageview_gif, false);
        if (gif) {
            boolean gifVisible = selectionMode && (!allowSelect || select);
            if (allowSelect && !gifVisible) {
                holder.setGone(R.id.imageview_gif, true);
            }
        }

        TextView tvCount = holder.getView(R.id.tvCount);
        tvCount.setVisibility(select ? View.VISIBLE : View.GONE);
        int index = indexOfItem(item);
        // When no match is found the text is not set, so a recycled view keeps its old number,
        // though it is hidden unless the item is selected.
        if (items != null && index >= 0) {
            tvCount.setText(String.valueOf(index + 1));
        }

        holder.setSelectedState(R.id.image_thumbnail, item.isSelected())
                .setShadowVisible2(R.id.image_thumbnail, false)
                .setBackgroundColor(R.id.image_thumbnail, centerCrop ? Color.TRANSPARENT : Color.BLACK);

        // Blank clips skip the thumbnail load entirely: the loader task for this view is cleared,
        // then the label, placeholder and crop scaling are shown.
        if (ClipPathFetcher.isBlankClipPath(item.getPath())) {
            if (thumbnailLoader != null) {
                thumbnailLoader.clearThumbnailTask(holder.getView(R.id.image_thumbnail));
            }
            holder.setTextColorInt(R.id.image_thumbnail, useBlankPlaceholder() ? Color.parseColor("#5E5C5C") : Color.WHITE)
                    .setTextString(R.id.image_thumbnail, context.getString(R.string.blank))
                    .setImageDrawable(R.id.image_thumbnail, placeholderDrawable)
                    .setScaleType2(R.id.image_thumbnail, ImageView.ScaleType.CENTER_CROP)
                    .setBackgroundColor(R.id.image_thumbnail, Color.TRANSPARENT);
            return;
        }

        // Clears a blank label that a recycled holder may still carry.
        holder.setTextString(R.id.image_thumbnail, "");

        final ImageView.ScaleType scaleType = holder.getScaleType2(R.id.image_thumbnail);
        if (needsScaleTypeChange(scaleType)) {
            playThumbnailTransition(holder, new TransitionListenerAdapter() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    super.onTransitionEnd(transition);
                    // With centerCrop on, the black background set at the start is returned to
                    // transparent. With it off, the view stays black, matching the fit-centre
                    // background.
                    if (centerCrop) {
                        holder.setBackgroundColor(R.id.image_thumbnail, Color.TRANSPARENT);
                    }
                }

                @Override
                public void onTransitionStart(Transition transition) {
                    super.onTransitionStart(transition);
                    holder.setBackgroundColor(R.id.image_thumbnail, Color.BLACK);
                }
            });
            holder.setScaleType2(R.id.image_thumbnail,
                    centerCrop ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        }

        if (thumbnailLoader != null) {
            // Requests a square thumbnail of thumbnailSize on each side.
            thumbnailLoader.loadThumbnail(item, (ImageView) holder.getView(R.id.image_thumbnail), thumbnailSize, thumbnailSize);
        }
    }

    @Override
    protected XBaseViewHolder onCreateViewHolder(ViewGroup parent) {
        return new XBaseViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_image_wall_layout, parent, false));
    }
}
