/*
 * Grid adapter for picking media: items are diffed asynchronously by id and path and drawn by the
 * supplied delegate, each cell a square of the wall column width. Before a new list reaches the
 * differ, prepareList handles the placeholder item that the manager holds for currentIndex. It
 * removes that item when storage is not accessible. Otherwise it replaces an outdated blank clip
 * with a freshly created blank image at the top. loadingComplete records whether that step
 * finished, and applyLoaderResult copies the flag to the album. On tablets, cell size is checked
 * again at bind time.
 */
package app.ui.media;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.util3.AppUtils;
import app.util3.FileUtils;
import app.wall.WallLayoutUtils;
import app.wall.adapter.DiffBaseAdapterDelegate;

import com.jalralin.instashot.common.ClipPathFetcher;

import java.util.ArrayList;
import java.util.List;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;
import com.hannesdorfmann.adapterdelegates4.AsyncListDifferDelegationAdapter;

import media.loader.MediaLoaderManager;

import model.FolderGroup;
import model.MediaItem2;

import slideshow.videomaker.music.photoslideshow.R;

public class MediaSelectAdapter extends AsyncListDifferDelegationAdapter<MediaItem2> {

    /**
     * Same id means same item, and equal paths mean unchanged content, so a path change rebinds
     * the cell.
     */
    private static final DiffUtil.ItemCallback<MediaItem2> DIFF_CALLBACK = new DiffUtil.ItemCallback<MediaItem2>() {
        @Override
        public boolean areItemsTheSame(@NonNull MediaItem2 oldItem, @NonNull MediaItem2 newItem) {
            return oldItem.getId() == newItem.getId();
        }

        @Override
        public boolean areContentsTheSame(@NonNull MediaItem2 oldItem, @NonNull MediaItem2 newItem) {
            return TextUtils.equals(oldItem.getPath(), newItem.getPath());
        }
    };

    /**
     * Side length in pixels of every square cell.
     */
    private int thumbSize;

    private Context context;

    private MediaLoaderManager mediaManager;

    /**
     * Whether the delegate uses a blank placeholder; passed on to the blank-clip checks and to
     * blank image creation.
     */
    private boolean showHidden;

    /**
     * 32dp in pixels; half of it is taken off the trim view's quarter-cell padding.
     */
    private int thumbPadding;
    private int currentIndex;
    private final boolean useLargeThumb = false;
    /**
     * True on tablets, where onBindViewHolder checks cell size again.
     */
    private final boolean shouldResizeItems;
    /**
     * Set to false when prepareList starts and to true only when it reaches its end.
     */
    private boolean loadingComplete;

    public MediaSelectAdapter(Context context, AdapterDelegate<List<MediaItem2>> loader, int index) {
        super(DIFF_CALLBACK);
        this.context = context;
        delegatesManager.addDelegate(loader);
        mediaManager = MediaLoaderManager.getInstance(context);
        thumbSize = WallLayoutUtils.getWallColumnWidth(context);

        if (loader instanceof DiffBaseAdapterDelegate) {
            this.showHidden = ((DiffBaseAdapterDelegate) loader).useBlankPlaceholder();
        }
        thumbPadding = AppUtils.dpToPx(context, 32.0F);
        currentIndex = index;

        shouldResizeItems = AppUtils.isTablet(this.context);
    }

    private void applyItemLayout(@NonNull RecyclerView.ViewHolder viewHolder) {
        viewHolder.itemView.getLayoutParams().width = thumbSize;
        viewHolder.itemView.getLayoutParams().height = thumbSize;

        View trimImageView = viewHolder.itemView.findViewById(R.id.trimImageView);
        if (trimImageView == null) {
            return;
        }
        // For example, thumbSize 360 and thumbPadding 96 give 90 - 48 = 42 pixels on each side.
        int padding = thumbSize / 4 - thumbPadding / 2;
        trimImageView.setPadding(padding, padding, padding, padding);
    }

    private List<MediaItem2> copyList(List<MediaItem2> mediaList) {
        return new ArrayList<>(mediaList);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Only the first blank clip path is checked. If it is still a valid square blank file, the
     * list is kept and false is returned. Otherwise it is removed and true is returned. A list
     * with no blank clip also returns true, so a new blank is then added.
     */
    private boolean removeMissingItem(List<MediaItem2> mediaList, boolean showHidden) {
        for (int i = 0; i < mediaList.size(); i++) {
            MediaItem2 media = mediaList.get(i);
            if (ClipPathFetcher.isBlankClipPath(media.getPath())) {
                if (ClipPathFetcher.isSquareBlankFile(media.getPath(), showHidden)) {
                    return false;
                }
                mediaList.remove(i);
                return true;
            }
        }
        return true;
    }

    /**
     * Changes and returns the given list, or a new empty list when given null.
     */
    private List<MediaItem2> prepareList(List<MediaItem2> mediaList) {
        if (mediaList == null) {
            mediaList = new ArrayList<>();
        }
        loadingComplete = false;
        MediaItem2 item = mediaManager.getMediaType(currentIndex);
        if (item == null) {
            return mediaList;
        }
        // Without storage access, the placeholder item is removed and loadingComplete stays false.
        if (!canAccessStorage()) {
            mediaList.remove(item);
            return mediaList;
        }

        final boolean removed = removeMissingItem(mediaList, showHidden);
        if (removed) {
            ClipPathFetcher pathFetcher = new ClipPathFetcher();
            String newPath = pathFetcher.createBlankImageForRatio(context, showHidden);
            // If the new blank image is not on disk, the list is returned without a placeholder
            // and loadingComplete stays false.
            if (!FileUtils.fileExists(newPath)) {
                return mediaList;
            }
            // The reused item takes the new path and the manager's selection state for that path,
            // then moves to the front.
            boolean selected = mediaManager.isSelected(newPath);
            item.setPath(newPath);
            item.setSelected(selected);
            mediaList.add(0, item);
        }
        loadingComplete = true;
        return mediaList;
    }

    public boolean canAccessStorage() {
        throw null;
    }

    private void updateItemSize(@NonNull RecyclerView.ViewHolder viewHolder) {
        // Skips re-layout when the cell already matches thumbSize in both directions.
        if (viewHolder.itemView.getLayoutParams().width == thumbSize &&
                viewHolder.itemView.getLayoutParams().height == thumbSize) {
            return;
        }
        applyItemLayout(viewHolder);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position,
                                 @NonNull List payloads) {
        if (shouldResizeItems) {
            updateItemSize(holder);
        }
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);
        applyItemLayout(viewHolder);
        return viewHolder;
    }

    @Override
    public void setItems(List<MediaItem2> list) {
        List<MediaItem2> newList = prepareList(list);
        // AsyncListDiffer ignores a submission of the list instance it already holds, so once
        // items exist a copy is passed instead.
        super.setItems(getItemCount() > 0 ? copyList(newList) : newList);
    }

    public MediaItem2 getItemAt(int position) {
        // Returns null for out-of-range positions instead of throwing.
        if (position < 0 || position >= differ.getCurrentList().size()) {
            return null;
        }
        return differ.getCurrentList().get(position);
    }

    /**
     * A null album yields an empty list after placeholder handling. loadingComplete is read after
     * setItems, so it reflects this list.
     */
    public void applyLoaderResult(FolderGroup<MediaItem2> album) {
        setItems(album != null ? album.getItems() : null);
        if (album != null) {
            album.setLoadingComplete(loadingComplete);
        }
    }

    /**
     * useLargeThumb is final and false, so this always re-reads the wall column width; new cells
     * use it, and tablets also apply it at bind time.
     */
    public void refreshThumbSize() {
        thumbSize = useLargeThumb ?
                WallLayoutUtils.getCollageColumnWidth(context) : WallLayoutUtils.getWallColumnWidth(context);
    }
}
