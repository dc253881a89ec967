/*
 * Shows the chosen media items as thumbnails in a RecyclerView, each with a delete button, and
 * supports drag reordering through DragSwipeHelper callbacks. The adapter edits the list it was
 * given in place, so the caller's list reflects removals and swaps. After each change it notifies
 * the RecyclerView and then the optional SelectionListener. Thumbnails come from the
 * ThumbnailRequester at a square size of 79 dp converted to pixels.
 */
package app.video.select;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.util2.DragSwipeHelper;

import java.util.Collections;
import java.util.List;

import app.util3.AppUtils;

import app.wall.ThumbnailRequester;

import model.MediaItem2;

import slideshow.videomaker.music.photoslideshow.R;

public class SelectedVideoAdapter extends RecyclerView.Adapter<SelectedVideoAdapter.VideoViewHolder> implements
        View.OnClickListener, DragSwipeHelper.DragSwipeListener {
    private final Activity activity;
    private final Fragment fragment;
    private final SelectionListener listener;
    private final List<MediaItem2> videos;
    private int thumbnailSize;
    private ThumbnailRequester imageLoader;

    public SelectedVideoAdapter(List<MediaItem2> videos, Activity activity, Fragment fragment,
                                SelectionListener listener, ThumbnailRequester imageLoader) {
        this.videos = videos;
        this.activity = activity;
        this.listener = listener;
        this.fragment = fragment;
        this.imageLoader = imageLoader;
        this.thumbnailSize = AppUtils.dpToPx(activity, 79f);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return videos != null ? videos.size() : 0;
    }

    @Override
    public void onClick(View v) {
        // Only the delete button is handled, and clicks are ignored while the activity is
        // finishing.
        if (v.getId() == R.id.delete && !activity.isFinishing()) {
            if (v.getTag() == null) {
                return;
            }

            MediaItem2 video = (MediaItem2) v.getTag();
            // The position comes from the tagged item, not from binding time, because earlier
            // removals or moves shift positions. indexOf relies on MediaItem2 equality and returns
            // the first match.
            int pos = videos.indexOf(video);
            if (pos == -1) {
                return;
            }

            // The list must shrink before notifyItemRemoved so that getItemCount agrees with the
            // change.
            videos.remove(pos);
            notifyItemRemoved(pos);
            if (listener != null) {
                listener.onVideoRemoved(video);
            }
        }
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // Positions outside 0 to size - 1 are ignored, so neither the list nor the listener sees a
        // change.
        if (fromPosition > videos.size() - 1 || toPosition > videos.size() - 1
                || fromPosition < 0 || toPosition < 0) {
            return;
        }

        // Collections.swap exchanges exactly the two entries: positions 1 and 2 of [A, B, C] give
        // [A, C, B].
        Collections.swap(videos, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);

        if (listener != null) {
            listener.onVideosReordered(fromPosition, toPosition);
        }
    }

    @Override
    public void onItemSwiped(int position) {
    }

    @Override
    public void onItemSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {

    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, final int position) {
        final MediaItem2 video = this.videos.get(position);
        if (video == null) {
            return;
        }

        // Any exception while loading or tagging is swallowed, so binding never throws from here.
        try {
            if (imageLoader != null) {
                imageLoader.loadThumbnail(video, holder.thumbnail, thumbnailSize, thumbnailSize);
            }

            // The item is stored as the tag so that onClick can find its current position.
            holder.deleteButton.setTag(video);
            holder.deleteButton.setOnClickListener(this);
        } catch (Exception ex) {
        }
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_selected_video, parent, false);
        return new VideoViewHolder(itemView);
    }

    public interface SelectionListener {

        void onVideoRemoved(MediaItem2 mediaItem);

        void onVideosReordered(int fromPosition, int toPosition);
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {

        final View deleteButton;
        final ImageView thumbnail;
        final CardView selectFrame;

        public VideoViewHolder(View v) {
            super(v);
            this.deleteButton = v.findViewById(R.id.delete);
            this.thumbnail = (ImageView) v.findViewById(com.hjq.toast.R.id.icon);
            this.selectFrame = (CardView) v.findViewById(R.id.fl_select);
        }
    }
}
