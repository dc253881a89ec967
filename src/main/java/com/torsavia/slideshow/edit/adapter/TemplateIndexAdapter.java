/*
 * Shows template preview images in a strip where one position is marked as selected. convert loads
 * each preview with Glide at the image view's current size and shows the marker view only on the
 * row whose adapter position equals selectedIndex. setSelectedIndex moves the marker and rebinds
 * every row.
 */
package com.torsavia.slideshow.edit.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.DecodeFormat;

import com.bumptech.glide.Glide;
import com.jalralin.instashot.adapter.base.XBaseAdapter;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.torsavia.slideshow.edit.loaddata.data.TemplateData;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import app.ui3.ServerPathUtils;

import strings.StringDecoder;

import slideshow.videomaker.music.photoslideshow.R;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class TemplateIndexAdapter extends XBaseAdapter<TemplateData> {

    /**
     * Defaults to 0, so the first row is marked until setSelectedIndex is called.
     */
    private int selectedIndex;

    public TemplateIndexAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutRes(int viewType) {
        return R.layout.hy;
    }

    @Override
    protected void convert(XBaseViewHolder holder, TemplateData item) {
        holder.itemView.setClipToOutline(true);
        ImageView imageView = holder.getView(R.id.icon);
        // Decoding uses the image view's current width and height instead of the source image
        // size.
        Glide.with(mContext)
                .load(ServerPathUtils.resolve(StringDecoder.decode("", "") + item.imgPrv))
                .placeholder(R.drawable.x0)
                .error(R.drawable.x0)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .format(DecodeFormat.DEFAULT)
                .override(imageView.getWidth(), imageView.getHeight())
                .transition(new DrawableTransitionOptions().crossFade())
                .into(imageView);
        // Compared with the adapter position, so an index outside the list marks no row.
        holder.getView(R.id.io).setVisibility(holder.getAdapterPosition() == selectedIndex ? View.VISIBLE : View.GONE);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSelectedIndex(int selectedIndex) {
        // Full rebind because both the previous and the new selected row must be redrawn.
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

}
