/*
 * Binds video items in the media wall: selection state, trim icon, duration label and the path
 * tag. Blank clips get the placeholder and skip all loading. A known duration between zero and
 * eight hours is formatted directly; otherwise it is probed in the background, and the tag lets
 * the late result reach only the view still showing this item. The scale type switch and thumbnail
 * load follow the same pattern as the image delegate.
 */
package app.wall.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.wall.ThumbnailRequester;

import com.jalralin.appwall.AppCompatWallView;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.instashot.common.ClipPathFetcher;

import androidx.transition.Transition;
import androidx.transition.TransitionListenerAdapter;

import java.util.List;

import model.MediaItem2;
import model.VideoItem;

import slideshow.videomaker.music.photoslideshow.R;

public class DiffVideoAdapterDelegate extends DiffBaseAdapterDelegate<VideoItem> {
    private final String TAG5 = "DiffVideoAdapterDelegate";

    public DiffVideoAdapterDelegate(Context context, boolean centerCrop, ThumbnailRequester thumbnailLoader) {
        super(context, centerCrop, thumbnailLoader);
    }

    @Override
    protected boolean isForViewType(MediaItem2 item, List<MediaItem2> items, int position) {
        return item instanceof VideoItem;
    }

    @Override
    protected void onBindViewHolder(VideoItem item, XBaseViewHolder holder, List<Object> payloads) {
        holder.setTextString(R.id.image_thumbnail, "")
                .setSelectedState(R.id.image_thumbnail, item.isSelected())
                .setBackgroundColor(R.id.image_thumbnail, centerCrop ? Color.TRANSPARENT : Color.BLACK)
                .setGone(R.id.trimImageView, isDurationMissing(item));

        // Must be set before loadDuration runs, because its result is applied only while this tag
        // equals the item's path.
        holder.getView(R.id.image_thumbnail).setTag(item.getPath());

        if (ClipPathFetcher.isBlankClipPath(item.getPath())) {
            if (thumbnailLoader != null) {
                thumbnailLoader.clearThumbnailTask(holder.getView(R.id.image_thumbnail));
            }
            holder.setTextString(R.id.image_thumbnail, context.getString(R.string.blank))
                    .setImageDrawable(R.id.image_thumbnail, placeholderDrawable)
                    .setScaleType2(R.id.image_thumbnail, ImageView.ScaleType.CENTER_CROP);
            return;
        }

        // A duration of 0, a negative one, or one of 8 hours or more triggers a fresh probe on
        // every bind, until a valid value has been stored.
        if (item.getDuration() > 0 && item.getDuration() < MAX_DURATION) {
            holder.setTextString(R.id.image_thumbnail, formatDuration(item.getDuration()));
        } else {
            // The cast requires the thumbnail view in item_video_wall_layout to be an
            // AppCompatWallView.
            AppCompatWallView view = (AppCompatWallView) holder.getView(R.id.image_thumbnail);
            loadDuration(context, view, item);
        }

        final ImageView.ScaleType scaleType = holder.getScaleType2(R.id.image_thumbnail);
        // Same transition as for images: black during the change, transparent afterwards when
        // centerCrop is on.
        if (needsScaleTypeChange(scaleType)) {
            playThumbnailTransition(holder, new TransitionListenerAdapter() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    super.onTransitionEnd(transition);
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
            thumbnailLoader.loadThumbnail(item, (ImageView) holder.getView(R.id.image_thumbnail), thumbnailSize, thumbnailSize);
        }
    }

    @Override
    protected XBaseViewHolder onCreateViewHolder(ViewGroup parent) {
        return new XBaseViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_video_wall_layout, parent, false));
    }
}
