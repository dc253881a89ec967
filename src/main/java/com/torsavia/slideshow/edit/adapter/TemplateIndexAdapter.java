package com.torsavia.slideshow.edit.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import strategy.CacheStrategy;

import com.bumptech.glide.Glide;
import com.jalralin.instashot.adapter.base.XBaseAdapter;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.torsavia.slideshow.edit.loaddata.data.TemplateData;

import transition.CrossFadeOptions;

import app.ui3.ServerPathUtils;

import strings.StringDecoder;

import slideshow.videomaker.music.photoslideshow.R;

import engine.GraphicItemManager;

public class TemplateIndexAdapter extends XBaseAdapter<TemplateData> {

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
        Glide.with(mContext)
                .x(ServerPathUtils.resolveUrl(StringDecoder.decode("", "") + item.imgPrv))
                .l0(R.drawable.x0)
                .t(R.drawable.x0)
                .k(GraphicItemManager.DEFAULT)
                .r(CacheStrategy.DEFAULT)
                .k0(imageView.getWidth(), imageView.getHeight())
                .a1(new CrossFadeOptions().crossFade())
                .into(imageView);
        holder.getView(R.id.io).setVisibility(holder.getAdapterPosition() == selectedIndex ? View.VISIBLE : View.GONE);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

}
