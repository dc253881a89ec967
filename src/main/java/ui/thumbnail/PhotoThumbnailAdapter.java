/*
 * Binds ImageItem cells and is chosen for a position when isForViewType finds an ImageItem there.
 * Cells are recycled, so each bind resets every view it touches. An item with an icon resource
 * becomes a fixed empty cell. Any other item gets its mask, a selection overlay, a pick-order
 * number and either a placeholder or a loaded thumbnail. The pick order is the item's index in the
 * list given to the constructor. That list is held by reference, so changes the caller makes to it
 * appear on the next bind.
 */
package ui.thumbnail;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.instashot.common.BlankClipGenerator;

import androidx.transition.Transition;
import androidx.transition.TransitionListenerAdapter;

import model.ImageItem;
import model.MediaItem2;

import java.util.List;

import app.util2.AppUtils;

import app.gallery.ThumbnailLoader;

import strings.StringDecoder;

import slideshow.videomaker.music.photoslideshow.R;

public class PhotoThumbnailAdapter extends BaseThumbnailAdapter<ImageItem> {
    private final String tag = StringDecoder.decode("", "");
    private final List<MediaItem2> items;
    private final String rootPath;

    /**
     * The loader is passed as a raw type, so its generic item type goes unchecked here.
     */
    public PhotoThumbnailAdapter(Context context, boolean centerCrop, ThumbnailLoader thumbnailLoader, List<MediaItem2> items) {
        super(context, centerCrop, thumbnailLoader);
        this.items = items;
        // The camera directory is read once here and used as the prefix for the three masked paths
        // compared in every bind.
        rootPath = AppUtils.getCameraDir(context);
    }

    /**
     * @param data the item to look up
     * @return index of the first item in the list with the same path, or -1
     */
    private int indexOfItem(ImageItem data) {
        // A null list gives -1, and so does a null or empty path on either side, so such items get
        // no order number.
        if (items == null) return -1;
        for (MediaItem2 item1 : items) {
            String p1 = item1.getPath();
            String p2 = data.getPath();
            if (!TextUtils.isEmpty(p1) && !TextUtils.isEmpty(p2) && p1.equals(p2)) {
                // Returns the index that indexOf finds for the matched element, which is its first
                // occurrence by equals.
                return items.indexOf(item1);
            }
        }
        return -1;
    }

    @Override
    protected boolean isForViewType(MediaItem2 item, List<MediaItem2> items, int position) {
        return item instanceof ImageItem;
    }

    @Override
    protected void onBindViewHolder(final ImageItem item, final XBaseViewHolder holder, List<Object> obj) {
        View imageMask = holder.getView(R.id.a7v);
        View backView = holder.getView(R.id.bo);

        // The picked flag and the reset of R.id.ei run before the branch below, so both empty and
        // media cells start from them.
        holder.setVisible(R.id.yy, item.isSelected());
        holder.setVisible(R.id.ei, false);

        // Render for Empty View
        if (item.getIconResId() != 0) {
            imageMask.setVisibility(View.GONE);

            backView.setVisibility(View.VISIBLE);
            holder.setText(R.id.bn, R.string.dr)
                    .setVisible(R.id.ag9, false)
                    .setImageResource(R.id.up, item.getIconResId());
            holder.setShadowVisible2(R.id.up, false)
            .setBackgroundColor(R.id.up, Color.BLACK);

            holder.setGone(R.id.us, false);
            holder.setGone(R.id.a4a, false);
            return;
        }

        backView.setVisibility(View.GONE);
        // Render for MediaItem view
        holder.setGone(R.id.a4a, true);

        boolean pickedItem = item.isSelected();
        // Only items with error code 0 can get the selection overlay.
        boolean isSelectionItem = item.getErrorCode() == 0;
        final String firstMaskedPath = rootPath + StringDecoder.decode("", "");
        final String secondMaskedPath = rootPath + StringDecoder.decode("", "");
        final String thirdMaskedPath = rootPath + StringDecoder.decode("", "");

        // The item's path is compared with three fixed paths under the camera directory. A match
        // shows the mask view; otherwise the mask is hidden and R.id.ei is shown for items that
        // are not picked.
        if (item.getPath().equals(firstMaskedPath) || item.getPath().equals(secondMaskedPath) || item.getPath().equals(thirdMaskedPath)) {
            imageMask.setVisibility(View.VISIBLE);
        } else {
            imageMask.setVisibility(View.GONE);

            if (!pickedItem)
                holder.setVisible(R.id.ei, true);
        }

        // R.id.us is reset with false and set with true only when all of these hold: error code 0,
        // adapter enabled, and not (selectionEnabled and picked). For example, an enabled,
        // unpicked item gets true, but a picked item while selectionEnabled is set keeps false.
        holder.setGone(R.id.us, false);
        if (isSelectionItem) {
            boolean disableSelection = this.selectionEnabled && (!enabled || pickedItem);
            if (enabled && !disableSelection) {
                holder.setGone(R.id.us, true);
            }
        }

        TextView orderView = (TextView) holder.getView(R.id.ag9);

        orderView.setVisibility(pickedItem ? View.VISIBLE : View.GONE);

        int position = indexOfItem(item);

        // The shown number is one-based: index 2 becomes 3 and gets the decoded prefix, while
        // index 11 becomes 12 with no prefix.
        if (items != null && position >= 0) {
            position += 1;
            orderView.setText(position < 10 ? (StringDecoder.decode("", "") + position) : String.valueOf(position));
        }

        // The background is reset on every bind: transparent for center crop, black for fit
        // center.
        holder.setShadowVisible2(R.id.up, false).setBackgroundColor(R.id.up, centerCrop ? Color.TRANSPARENT : Color.BLACK);
        // A blank-clip path clears the loader's task for this view and shows placeholder text and
        // drawable with CENTER_CROP. It returns before loadThumbnail, so no thumbnail is
        // requested.
        if (BlankClipGenerator.isBlankClipPath(item.getPath())) {
            if (thumbnailLoader != null) thumbnailLoader.clearThumbnailTask(holder.getView(R.id.up));
            holder.setTextColorInt(R.id.up, shouldUsePlaceholder() ? Color.parseColor(StringDecoder.decode("", "")) : Color.WHITE)
                    .setTextString(R.id.up, context.getString(R.string.b_))
                    .setImageDrawable(R.id.up, placeholder)
                    .setScaleType2(R.id.up, ImageView.ScaleType.CENTER_CROP)
                    .setBackgroundColor(R.id.up, Color.TRANSPARENT);
            return;
        }

        // Clears placeholder text left by an earlier blank-clip bind of this recycled view.
        holder.setTextString(R.id.up, "");
        if (isScaleTypeAllowed(holder.getScaleType2(R.id.up))) {
            // Runs only when the scale type must change. The background turns black while the
            // transition runs and, for center crop, back to transparent when it ends.
            runItemAnimation(holder, new TransitionListenerAdapter() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    super.onTransitionEnd(transition);
                    if (PhotoThumbnailAdapter.this.centerCrop) {
                        holder.setBackgroundColor(R.id.up, Color.TRANSPARENT);
                    }
                }

                @Override
                public void onTransitionStart(Transition transition) {
                    super.onTransitionStart(transition);
                    holder.setBackgroundColor(R.id.up, Color.BLACK);
                }
            });

            // Set after beginDelayedTransition so that the transition captures this scale type
            // change.
            holder.setScaleType2(R.id.up, centerCrop ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        }
        if (thumbnailLoader != null) {
            // The same thumbSize is used for width and height, so a square size is requested.
            thumbnailLoader.loadThumbnail(item, holder.getView(R.id.up), thumbSize, thumbSize);
        }
    }

    @Override
    protected XBaseViewHolder onCreateViewHolder(ViewGroup parent) {
        // Passes the parent so the inflated layout gets its layout params, and does not attach,
        // since RecyclerView attaches item views itself.
        return new XBaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gr, parent, false));
    }
}
