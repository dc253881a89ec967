/*
 * Binds folder groups of media items into list rows, each showing a display name, an item count, a
 * selection state and a cover thumbnail. The caller stores the selected directory path with
 * setSelectedDirectory, and convert compares each group's directory path against it when a row is
 * bound, so a new selection shows only after rows are bound again.
 */
package com.jalralin.appwall.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ImageView;

import com.jalralin.instashot.adapter.base.XBaseAdapter;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;

import model.MediaItem2;
import model.FolderGroup;

import app.gallery.ThumbnailLoader;

import strings.StringDecoder;

import slideshow.videomaker.music.photoslideshow.R;

public class DirectoryWallAdapter extends XBaseAdapter<FolderGroup<MediaItem2>> {
    private ThumbnailLoader<MediaItem2> imageLoader;
    private int imageSize;
    private String selectedDirectory;

    public DirectoryWallAdapter(Context context, ThumbnailLoader<MediaItem2> loader) {
        super(context);
        imageLoader = loader;
        // Read once and used as both width and height for every thumbnail request.
        imageSize = context.getResources().getDimensionPixelSize(R.dimen.dd);
    }

    private String getDisplayName(FolderGroup<MediaItem2> item) {
        // Only a name equal to this fixed decoded value is swapped for a localized string; every
        // other name is shown unchanged.
        if (TextUtils.equals(item.getName(), StringDecoder.decode("YWUAZTx0", "nnLdpkhx"))) {
            return mContext.getString(R.string.pu);
        }
        return item.getName();
    }

    @Override
    protected int getLayoutRes(int viewType) {
        return R.layout.gq;
    }

    @Override
    protected void convert(XBaseViewHolder xBaseViewHolder, FolderGroup<MediaItem2> folderGroup) {
        int totalCount = folderGroup.size();
        MediaItem2 coverItem = folderGroup.getCoverItem();
        int skippedCount = 0;
        // Use the first item with a non-empty path as the cover
        for (MediaItem2 item : folderGroup.getItems()) {
            if (!TextUtils.isEmpty(item.getPath())) {
                coverItem = item;
                break;
            }
            skippedCount++;
        }
        // Only leading items with empty paths are subtracted; e.g. a count of 10 whose first two
        // paths are empty shows 8. If every path is empty, the group's own cover item is kept.
        int visibleCount = totalCount - skippedCount;
        xBaseViewHolder.setText(R.id.ln, getDisplayName(folderGroup));
        xBaseViewHolder.setText(R.id.lo, String.valueOf(visibleCount));
        // 判断选中状态
        boolean isSelected = folderGroup.getPath().equals(selectedDirectory);
        xBaseViewHolder.itemView.setSelected(isSelected);
        xBaseViewHolder.setVisible(R.id.a9m, isSelected);
        xBaseViewHolder.setVisible(R.id.a9n, isSelected);
        xBaseViewHolder.setGone(R.id.lz, !isSelected);
        // 动态改变文字颜色
        xBaseViewHolder.setTextColor(R.id.lo,
                Color.parseColor(isSelected ? StringDecoder.decode("eUQQRjRGNUZG", "WO7TB0YF") : StringDecoder.decode("eTZkRjRGNUZG", "aTY8Wd89")));
        if (imageLoader != null && coverItem != null) {
            imageLoader.loadThumbnail(coverItem, (ImageView) xBaseViewHolder.getView(R.id.lp), imageSize, imageSize);
        }
    }

    public void setSelectedDirectory(String directory) {
        selectedDirectory = directory;
    }
}
