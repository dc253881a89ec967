/*
 * Binds each CellItem to a row from layout hb, serving as the adapter of RangeOverLayerSeekBar.
 * The image view's width is read from the item's index and its height from its color, the slots
 * where SectionCellBuilder stores the cell's pixel width and height. The thumbnail is then
 * requested through ImageLoader, and the size is reapplied on each bind because rows are recycled.
 */
package com.jalralin.track.sectionseekbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import app.imageloader2.ImageLoader;
import app.imageloader2.ImageRequest;
import app.thumbnail.cache.ImageRequestFactory;
import app.timeline3.CellItem;
import com.jalralin.instashot.adapter.base.XBaseAdapter;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;

import slideshow.videomaker.music.photoslideshow.R;

class SectionThumbnailAdapter extends XBaseAdapter<CellItem> {

    public SectionThumbnailAdapter(Context context) {
        super(context);
    }

    private void loadThumbnail(CellItem item, ImageView imageView) {
        ImageRequest imageRequest = ImageRequestFactory
                .buildClipRequestForView(item, imageView);
        // Only a non-null bitmap returned directly by displayImage is set on the view here.
        Bitmap bitmap = ImageLoader.getInstance()
                .displayImage(mContext, imageRequest, ImageLoader.EMPTY_LISTENER);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    protected int getLayoutRes(int viewType) {
        return R.layout.hb;
    }

    @Override
    protected void convert(XBaseViewHolder viewHolder, CellItem item) {
        viewHolder.setViewWidth(com.hjq.toast.R.id.layout, item.getIndex())
                .setViewHeight(com.hjq.toast.R.id.layout, item.getColor());
        ImageView imageView = viewHolder.getView(com.hjq.toast.R.id.layout);
        loadThumbnail(item, imageView);
    }
}
