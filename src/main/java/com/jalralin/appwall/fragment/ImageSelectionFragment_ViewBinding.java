package com.jalralin.appwall.fragment;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.jalralin.appwall.DirectoryListLayout;
import com.jalralin.instashot.widget.MyRecyclerView;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

import viewbinding.ViewFinder;

public class ImageSelectionFragment_ViewBinding implements Unbinder {
    private ImageSelectionFragment target;

    public ImageSelectionFragment_ViewBinding(ImageSelectionFragment target, View source) {
        this.target = target;

        target.mWallRecyclerView = ViewFinder.findViewAsType(source, R.id.akh, StringDecoder.decode("", ""), RecyclerView.class);
        target.mNoPhotoTextView = ViewFinder.findViewAsType(source, R.id.a1k, StringDecoder.decode("", ""), AppCompatTextView.class);
        target.mDirectoryListView = ViewFinder.findViewAsType(source, R.id.ll, StringDecoder.decode("", ""), MyRecyclerView.class);
        target.mDirectoryLayout = ViewFinder.findViewAsType(source, R.id.lk, StringDecoder.decode("", ""), DirectoryListLayout.class);
        target.mDirectoryTextView = ViewFinder.findViewAsType(source, R.id.lm, StringDecoder.decode("", ""), AppCompatTextView.class);
        target.mMoreWallImageView = ViewFinder.findViewAsType(source, R.id.a04, StringDecoder.decode("", ""), AppCompatImageView.class);
        target.mWallBackImageView = ViewFinder.findViewAsType(source, R.id.akg, StringDecoder.decode("", ""), AppCompatImageView.class);
        target.mSelectDirectoryLayout = ViewFinder.findViewAsType(source, R.id.a9d, StringDecoder.decode("", ""), RelativeLayout.class);
        target.allowAllPhotoView = ViewFinder.findView(source, R.id.a9g, StringDecoder.decode("", ""));
        target.btnSetting = ViewFinder.findViewAsType(source, R.id.ag7, StringDecoder.decode("", ""), TextView.class);
    }

    @Override
    public void unbind() {
        ImageSelectionFragment target = this.target;
        if (target == null)
            throw new IllegalStateException(StringDecoder.decode("", ""));
        this.target = null;

        target.mWallRecyclerView = null;
        target.mNoPhotoTextView = null;
        target.mDirectoryListView = null;
        target.mDirectoryLayout = null;
        target.mDirectoryTextView = null;
        target.mMoreWallImageView = null;
        target.mWallBackImageView = null;
        target.mSelectDirectoryLayout = null;
        target.allowAllPhotoView = null;
        target.btnSetting = null;
    }
}
