/*
 * RecyclerView adapter for a media thumbnail grid that diffs lists in the background by id and
 * path. updateData passes a folder's items to setItems, which runs them through buildItems.
 * buildItems may put a placeholder entry at the front, add three camera-folder entries for one
 * folder keyword in image mode, and insert a generated blank clip; loaded records whether the
 * blank-clip step finished. Item views are square, sized from the column count, with an inner
 * padding derived from that size. Subclasses supply isFirstItemAllowed, isEnabled and
 * getColumnCount.
 */
package app.slideshow.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DiffUtil;

import com.jalralin.instashot.common.BlankClipGenerator;

import model.FolderGroup;
import model.ImageItem;
import model.MediaBase;
import model.MediaItem2;
import model.VideoItem;

import java.util.ArrayList;
import java.util.List;

import app.gallery.GridSizeUtils;
import app.util2.AppUtils;
import app.util2.FileUtils;
import media.loader.MediaLoaderManager;
import strings.StringDecoder;
import ui.thumbnail.BaseThumbnailAdapter;

import slideshow.videomaker.music.photoslideshow.R;

import com.hannesdorfmann.adapterdelegates4.AsyncListDifferDelegationAdapter;
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;

public class ThumbnailListAdapter extends AsyncListDifferDelegationAdapter<MediaItem2> {
    /**
     * Items match when their ids are equal; their contents match when the paths are equal, and
     * TextUtils.equals treats two null paths as equal.
     */
    private static final DiffUtil.ItemCallback<MediaItem2> DIFF_CALLBACK = new DiffUtil.ItemCallback<MediaItem2>() {
        @Override
        public boolean areItemsTheSame(MediaItem2 oldItem, MediaItem2 newItem) {
            return oldItem.getId() == newItem.getId();
        }

        @Override
        public boolean areContentsTheSame(MediaItem2 oldItem, MediaItem2 newItem) {
            return TextUtils.equals(oldItem.getPath(), newItem.getPath());
        }
    };

    /**
     * Always false here, so refreshItemSize always uses the column-based width.
     */
    private final boolean useFixedSize;
    private final boolean useLayoutSizing;
    private MediaLoaderManager thumbnailLoader;
    private Context context;
    private int viewType;
    private String keyword;
    private int padding;
    private int itemSize;
    /**
     * Set by buildItems and copied into the folder group by updateData.
     */
    private boolean loaded;
    /**
     * Taken from the delegate's shouldUsePlaceholder, and used as the ratio flag for blank clips.
     */
    private boolean selectionEnabled;

    public ThumbnailListAdapter(Context context, AdapterDelegate<List<MediaItem2>> list, int type) {
        super(DIFF_CALLBACK);
        this.context = context;
        delegatesManager.addDelegate(list);
        thumbnailLoader = MediaLoaderManager.getInstance(context);
        useFixedSize = false;
        // getColumnCount runs here, before any subclass constructor body has run.
        itemSize = GridSizeUtils.getItemWidth(context, getColumnCount());
        if (list instanceof BaseThumbnailAdapter) {
            selectionEnabled = ((BaseThumbnailAdapter) list).shouldUsePlaceholder();
        }
        // 32dp in pixels, used by applyItemSize.
        padding = AppUtils.dpToPx(context, 32.0F);
        this.viewType = type;
        useLayoutSizing = AppUtils.isTabletLayout(this.context);
    }

    private List<MediaItem2> copyList(List<MediaItem2> items) {
        return new ArrayList<>(items);
    }

    // Returns false when a blank clip matching the ratio is already present; otherwise drops the first mismatching one.
    private boolean removeStaleItem(List<MediaItem2> out, boolean useAspectRatio) {
        // Only the first blank clip found is examined, and any later ones stay in the list; a list
        // without a blank clip also gives true, which tells the caller to add one.
        for (int i = 0; i < out.size(); i++) {
            MediaItem2 item = out.get(i);
            if (BlankClipGenerator.isBlankClipPath(item.getPath())) {
                if (BlankClipGenerator.matchesRatio(item.getPath(), useAspectRatio)) {
                    return false;
                }
                out.remove(i);
                return true;
            }
        }
        return true;
    }

    /**
     * Skips null items. It returns false if any non-empty path equals val, and when val is null it
     * also returns false for the first item whose type is not 0.
     */
    private boolean isNameAbsent(List<MediaItem2> list, String val) {
        for (MediaItem2 item : list) {
            if (item != null) {
                String path = item.getPath();
                if (!TextUtils.isEmpty(path) && path.equals(val)) {
                    return false;
                }

                if ((val == null) && item.getItemType() != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    private List<MediaItem2> buildItems(List<MediaItem2> sourceList) {
        // A null source becomes a new list; any other list is edited in place.
        List<MediaItem2> result = sourceList != null ? sourceList : new ArrayList<>();
        // Reset first so that every early return leaves loaded false.
        loaded = false;
        MediaItem2 blank = thumbnailLoader.getMediaType(viewType);
        int idx = 0;
        MediaItem2 blank2;
        // The placeholder is added only when a keyword is set, the subclass allows it and
        // isNameAbsent finds no item with a nonzero type. viewType 0 gives an image, 1 gives a
        // video, and any other value gives the base type; idx becomes 1 so the camera entries go
        // after it.
        if (!TextUtils.isEmpty(keyword) && isFirstItemAllowed() && isNameAbsent(result, null)) {
            if (viewType == 0) {
                blank2 = new ImageItem();
            } else if (viewType == 1) {
                blank2 = new VideoItem();
            } else {
                blank2 = new MediaBase();
            }
            blank2.setPath("");
            blank2.setType(1);
            blank2.setSelected(false);
            blank2.setIconResId(R.drawable.cn);
            result.add(0, blank2);
            idx = 1;
        }

        // Each camera entry is added only if its path is missing, and idx keeps the three in
        // order; for example, with a placeholder they land at positions 1, 2 and 3.
        if (!TextUtils.isEmpty(keyword)
                && keyword.equals(StringDecoder.decode("", "")) && viewType == 0) {
            String camDir = AppUtils.getCameraDir(context);
            String path = camDir + StringDecoder.decode("", "");
            if (isNameAbsent(result, path)) {
                blank2 = new ImageItem();
                blank2.setPath(path);
                blank2.setTitle(StringDecoder.decode("", ""));
                blank2.setSelected(false);
                result.add(idx, blank2);
                idx++;
            }
            path = camDir + StringDecoder.decode("", "");
            if (isNameAbsent(result, path)) {
                blank2 = new ImageItem();
                blank2.setPath(path);
                blank2.setTitle(StringDecoder.decode("", ""));
                blank2.setSelected(false);
                result.add(idx, blank2);
                idx++;
            }
            path = camDir + StringDecoder.decode("", "");
            if (isNameAbsent(result, path)) {
                blank2 = new ImageItem();
                blank2.setPath(path);
                blank2.setTitle(StringDecoder.decode("", ""));
                blank2.setSelected(false);
                result.add(idx, blank2);
            }
        }

        // With no media item from the loader for this viewType, no blank clip is added and loaded
        // stays false.
        if (blank == null) {
            return result;
        }
        // When the subclass reports disabled, the loader's blank item is removed from the list if
        // present.
        if (!isEnabled()) {
            result.remove(blank);
            return result;
        }
        // A new blank clip is added only when removeStaleItem finds no matching one; if the
        // generated file does not exist, the list is returned without it and loaded stays false.
        if (removeStaleItem(result, selectionEnabled)) {
            BlankClipGenerator gen = new BlankClipGenerator();
            String path = gen.createBlank(context, selectionEnabled);
            if (!FileUtils.fileExists(path)) {
                return result;
            }
            boolean selected = thumbnailLoader.isSelected(path);
            // Reuses the loader's item object, updating its path and its selected state.
            blank.setPath(path);
            blank.setSelected(selected);
            result.add(0, blank);
        }
        // Also reached when a matching blank clip was already present.
        loaded = true;
        return result;
    }

    /**
     * Skips the resize when the layout params already equal itemSize.
     */
    private void ensureItemSize(RecyclerView.ViewHolder vh) {
        if (vh.itemView.getLayoutParams().width == itemSize && vh.itemView.getLayoutParams().height == itemSize) {
            return;
        }
        applyItemSize(vh);
    }

    private void applyItemSize(RecyclerView.ViewHolder vh) {
        vh.itemView.getLayoutParams().width = itemSize;
        vh.itemView.getLayoutParams().height = itemSize;
        View paddingView = vh.itemView.findViewById(R.id.ag2);
        if (paddingView != null) {
            // Example: itemSize 320 and padding 64 give 80 - 32 = 48 pixels on every side.
            int p = itemSize / 4 - padding / 2;
            paddingView.setPadding(p, p, p, p);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports view type 0.
        return 0;
    }

    @Override
    public void setItems(List<MediaItem2> items) {
        List<MediaItem2> editable = buildItems(items);
        // Once items are shown, a new copy is submitted, because AsyncListDiffer ignores a list
        // that is the same object as its current one, and buildItems may have edited that list in
        // place.
        super.setItems(getItemCount() > 0 ? copyList(editable) : editable);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // When useLayoutSizing is true, views are resized at bind time if itemSize has changed
        // since they were created, for example after refreshItemSize.
        if (useLayoutSizing) {
            ensureItemSize(holder);
        }
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = super.onCreateViewHolder(parent, viewType);
        // Each new holder gets the current itemSize.
        applyItemSize(vh);
        return vh;
    }

    public MediaItem2 getItem(int position) {
        // Any position outside the current list gives null.
        if (position >= 0 && position < differ.getCurrentList().size()) {
            return (MediaItem2) differ.getCurrentList().get(position);
        }
        return null;
    }

    // Implemented by subclasses.
    public boolean isFirstItemAllowed() {
        throw null;
    }

    // Implemented by subclasses.
    public boolean isEnabled() {
        throw null;
    }

    // Implemented by subclasses.
    protected int getColumnCount() {
        throw null;
    }

    /**
     * Only affects views created or bound after this call.
     */
    public void refreshItemSize() {
        itemSize = useFixedSize ? GridSizeUtils.getColumnWidth(context)
                : GridSizeUtils.getItemWidth(context, getColumnCount());
    }

    /**
     * A null group leaves keyword unchanged and builds from an empty list; a non-null group is
     * then told whether the blank-clip step finished.
     */
    public void updateData(FolderGroup<MediaItem2> group) {
        if (group != null) {
            keyword = group.getPath();
        }
        setItems(group != null ? group.getItems() : null);
        if (group != null) {
            group.setLoadingComplete(loaded);
        }
    }
}
