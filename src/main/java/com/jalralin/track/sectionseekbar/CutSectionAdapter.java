/*
 * Fills the cut section strip's RecyclerView rows with CellItem thumbnails. Each row uses layout
 * g1, sizes its view with id layout to the item's width and height, and asks ImageLoader for the
 * bitmap. A bitmap that comes back at once is set directly; when loadBitmap returns null, the
 * image view is not touched here.
 */
package com.jalralin.track.sectionseekbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.jalralin.instashot.adapter.base.XBaseAdapter;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import image.loader.ImageLoader;
import image.loader.ImageRequest;
import app.thumbcache.ThumbnailRequests;
import app.timeline.CellItem;

import slideshow.videomaker.music.photoslideshow.R;

class CutSectionAdapter extends XBaseAdapter<CellItem> {
    public CutSectionAdapter(Context context) {
        super(context);
    }

    private void loadThumbnail(CellItem cellItem, ImageView imageView) {
        ImageRequest request = ThumbnailRequests.create(cellItem, imageView);
        Bitmap bitmap = ImageLoader.getInstance().loadBitmap(this.mContext, request, ImageLoader.DEFAULT_CALLBACK);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    protected int getLayoutResId(int viewType) {
        return R.layout.g1;
    }

    @Override
    protected void convert(XBaseViewHolder xBaseViewHolder, CellItem cellItem) {
        // The sizes come from each CellItem, so a row's width follows the cell width that
        // SectionItemBuilder chose, including narrower partial cells.
        xBaseViewHolder.setWidth(R.id.layout, cellItem.getWidth()).setHeight(R.id.layout, cellItem.getHeight());
        loadThumbnail(cellItem, (ImageView) xBaseViewHolder.getView(R.id.layout));
    }
}
