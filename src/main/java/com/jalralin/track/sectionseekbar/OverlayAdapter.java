/*
 * Binds each CellInfo to a single-layout list item. Each item is sized to the cell's width and
 * height, and its image view is then given the cell's thumbnail through the shared BitmapLoader,
 * using parameters built from the cell and the view.
 */
package com.jalralin.track.sectionseekbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.jalralin.instashot.adapter.base.XBaseAdapter;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;

import app.thumbnail.ThumbnailUtils;
import app.timeline.cell2.CellInfo;
import imageload.BitmapLoader;
import imageload.RetrieveParams;
import slideshow.videomaker.music.photoslideshow.R;

class OverlayAdapter extends XBaseAdapter<CellInfo> {

    public OverlayAdapter(Context context) {
        super(context);
    }

    private void loadThumbnail(CellInfo info, ImageView imageView) {
        RetrieveParams params = ThumbnailUtils.buildParams(info, imageView);

        // When display returns a bitmap right away it is set here; otherwise the view is not
        // touched, and the empty listener receives any later result.
        Bitmap backup = BitmapLoader.getInstance().display(mContext, params, BitmapLoader.emptyListener);

        if (backup != null) {
            imageView.setImageBitmap(backup);
        }
    }

    @Override
    protected int getLayoutResId(int viewType) {
        return R.layout.item_range_overlayer_layout; // Single item layout
    }

    @Override
    protected void convert(XBaseViewHolder holder, CellInfo item) {
        // The same view, with id layout, is both resized and used as the ImageView for the
        // thumbnail.
        holder.setViewWidth(R.id.layout, item.getWidth())
                .setViewHeight(R.id.layout, item.getHeight());

        ImageView imageView = holder.getView(R.id.layout);

        loadThumbnail(item, imageView);
    }
}
