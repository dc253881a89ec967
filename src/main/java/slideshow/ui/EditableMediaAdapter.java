/*
 * RecyclerView adapter that edits a caller-owned list of MediaItem2 in place, showing each as a
 * square thumbnail 64 dp wide in a cell 8 dp wider. Items carrying an icon resource show that icon
 * and keep their delete button hidden; others get their picture from the ThumbnailLoader and a
 * visible delete button. Delete clicks and drag moves change the shared list first, then tell the
 * RecyclerView and finally the EditListener. insertMode decides whether a move shifts the items
 * between the two positions or swaps just those two.
 */
package slideshow.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.ThumbnailLoader;
import app.image.GlLog;
import app.ui3.ReorderTouchCallback;
import app.util.DensityUtils;
import app.util2.AppUtils;

import model.MediaItem2;

import java.util.Collections;
import java.util.List;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

public class EditableMediaAdapter extends RecyclerView.Adapter<EditableMediaAdapter.MediaViewHolder> implements ReorderTouchCallback.ReorderListener, View.OnClickListener{
    private final List<MediaItem2> items;
    private final Activity activity;
    private final Fragment fragment;
    private final EditListener listener;
    private int viewType;

    /**
     * Thumbnail edge in pixels from 64 dp; paddedSize adds 8 dp and becomes the cell width.
     */
    private int itemSize;
    private int paddedSize;
    private boolean insertMode;
    private ThumbnailLoader imageLoader;

    public interface EditListener {
        void onItemRemoved(MediaItem2 item);
        void onItemMoved(boolean isInsertAction, int fromPos, int toPos);
    }

    public EditableMediaAdapter(List<MediaItem2> items,
                                Activity activity,
                                Fragment fragment,
                                int viewType,
                                EditListener listener, ThumbnailLoader imageLoader) {

        this.items = items;
        this.activity = activity;
        this.listener = listener;
        this.fragment = fragment;
        this.viewType = viewType;
        this.imageLoader = imageLoader;
        itemSize = AppUtils.dpToPx(activity, 64f);
        paddedSize = itemSize + DensityUtils.dpToPx(activity, 8f);
    }

    @Override
    public EditableMediaAdapter.MediaViewHolder onCreateViewHolder(ViewGroup contentView, int resource) {
        View layout = LayoutInflater.from(contentView.getContext())
                .inflate(R.layout.ho, contentView, false);
        return new MediaViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(MediaViewHolder holder, int position) {
        MediaItem2 item = items.get(position);
        // Null entries are left unbound.
        if (item == null){
            return;
        }

        // Any exception while binding is caught and ignored.
        try {
            holder.imageView.getLayoutParams().width = itemSize;
            holder.imageView.getLayoutParams().height = itemSize;
            holder.container.getLayoutParams().width = paddedSize;

            int thumbId = item.getIconResId();
            // A non-zero icon resource marks a fixed entry: its icon is drawn directly and the
            // delete button is made INVISIBLE, which still keeps its space in the layout.
            if (thumbId != 0){
                holder.imageView.setImageResource(thumbId);
                holder.imageView.setBackgroundColor(Color.parseColor(StringDecoder.decode("", "")));
                holder.deleteButton.setVisibility(View.INVISIBLE);
            }else{
                holder.imageView.setBackgroundColor(Color.parseColor(StringDecoder.decode("", "")));
                holder.deleteButton.setVisibility(View.VISIBLE);

                if (imageLoader != null) {
                    int max_w = itemSize;
                    int max_h = itemSize;
                    imageLoader.loadThumbnail(item, holder.imageView, max_w, max_h);
                }
            }
            // The item rides on the button as its tag, so onClick finds it in the list by equals
            // rather than by a position that may have changed.
            holder.deleteButton.setTag(item);
            holder.deleteButton.setOnClickListener(this);
        }catch (Exception ignored){}
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onItemStateChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
    }

    @Override
    public void onDragStateChanged(int state) {

    }


    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // Neither position may exceed size - 2, so the last item can neither move nor be a target;
        // with five items only positions 0 to 3 pass, and a one-item list rejects every move.
        if (fromPosition > items.size() - 2 || toPosition > items.size() - 2){
            return;
        }

        if (fromPosition < 0 || toPosition < 0){
            return;
        }
        // reorder data
        if (insertMode) {
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(items, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(items, i, i - 1);
                }
            }
        }
        else {
            Collections.swap(items, fromPosition, toPosition);
        }
        notifyItemMoved(fromPosition, toPosition);

        GlLog.logMessage(StringDecoder.decode("", "") + fromPosition + StringDecoder.decode("", "") + toPosition);

        // callback
        if (listener != null) {
             // The listener is told after the list has already changed.
             listener.onItemMoved(insertMode, fromPosition, toPosition);
        }
    }

    @Override
    public void onClick(View v){
        // Handles only the delete button's id, and does nothing while the activity is finishing.
        if (v.getId() == R.id.kx) {
            if (activity.isFinishing()) return;

            if (v.getTag() != null) {
                MediaItem2 item = (MediaItem2) v.getTag();
                // indexOf uses equals and the first equal entry is removed; an item no longer in
                // the list is ignored.
                int index = items.indexOf(item);
                if (index == -1) {
                    return;
                }
                items.remove(index);
                notifyItemRemoved(index);

                // callback
                if (listener != null) {
                    listener.onItemRemoved(item);
                }
            }
        }
    }

    /**
     * Takes effect on the next move.
     */
    public void setInsertMode(boolean v) {
        this.insertMode = v;
    }

    /**
     * Caches one cell's views so lookups happen once per holder.
     */
    class MediaViewHolder extends RecyclerView.ViewHolder {
        final View container;
        final View deleteButton;
        final CardView cardView;
        final ImageView imageView;


        public MediaViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.va);
            deleteButton = itemView.findViewById(R.id.kx);
            imageView = (ImageView) itemView.findViewById(R.id.icon);
            cardView = (CardView) itemView.findViewById(R.id.qh);
        }
    }
}
