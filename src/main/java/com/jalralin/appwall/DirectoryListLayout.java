/*
 * A frame layout that shows a RecyclerView of folder groups and shows or hides itself by fading
 * its alpha. initViews inflates the layout and builds two 300 ms fade sets that are reused for
 * every expand and collapse. The fade-in listener makes the view visible and refreshes the
 * adapter, and the fade-out listener hides it once the fade ends. setAdapter must be called before
 * setOnItemClickListener. Item clicks first send the folder path to every registered PathCallback,
 * then go to the outer listener.
 */
package com.jalralin.appwall;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.baseutils.widget.FixedLinearLayoutManager;
import com.jalralin.instashot.adapter.base.XBaseAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;

import app.util.AppLog;

import app.util2.AppUtils;

import model.FolderGroup;
import model.MediaItem2;

import java.util.ArrayList;
import java.util.List;

import android.animation.AnimatorListenerAdapter;

import app.gallery.PathCallback;

import strings.StringDecoder;

import slideshow.videomaker.music.photoslideshow.R;

public class DirectoryListLayout extends FrameLayout {
    private final String TAG = StringDecoder.decode("", "");

    private RecyclerView recyclerView;

    private float   maxHeight;// 378dp
    private float   padding;// 12dp
    private float   collapsedHeight;// 60dp

    /**
     * Built once in initViews and restarted on every expand or collapse.
     */
    private AnimatorSet expandAnimator;
    private AnimatorSet collapseAnimator;

    private XBaseAdapter<FolderGroup<MediaItem2>> adapter;
    private BaseQuickAdapter.OnItemClickListener itemClickListener;

    private ExpandListener expandListener;

    /**
     * Duplicates are allowed and null entries are skipped when notifying.
     */
    private final List<PathCallback> listeners = new ArrayList<>();

    public DirectoryListLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews(context);
    }

    private final Animator.AnimatorListener showListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            // Made visible at the start so the fade-in can be seen; the adapter is refreshed on
            // every expand.
            setVisibility(View.VISIBLE);
            notifyAdapterChanged();
        }
    };

    private final Animator.AnimatorListener hideListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            // Until the fade ends the view still reports VISIBLE, so toggle called during a
            // fade-out calls collapse again.
            setVisibility(View.GONE);
        }
    };


    /**
     * Fades only this view's alpha from alphaStart to alphaEnd over 300 ms with
     * accelerate-decelerate easing, and attaches the given listener.
     */
    private AnimatorSet createAlphaAnimator(final Animator.AnimatorListener listener,
                                            float alphaStart, float alphaEnd,
                                            float endHeight, float startHeight) {
        int duration = 300;
        AnimatorSet ofFloat = new AnimatorSet();
        ofFloat.playTogether(ObjectAnimator.ofFloat(this, View.ALPHA, alphaStart, alphaEnd));
        ofFloat.setDuration(duration).addListener(listener);
        ofFloat.setInterpolator(new AccelerateDecelerateInterpolator());
        return ofFloat;
    }

    private void notifyListeners(final String path) {
        // Iterates from the end, so the last callback registered runs first, and a callback that
        // removes itself does not shift the ones still to be visited.
        for(int i = this.listeners.size() - 1; i >= 0; i--){
            PathCallback callback = listeners.get(i);
            if(callback != null) callback.onPathSelected(path);
        }
        AppLog.error(TAG, StringDecoder.decode("", "") + path);
    }

    /**
     * False when there is no adapter or it is empty, which makes toggle do nothing.
     */
    private boolean hasItems() {
        return recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() > 0;
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.ao, this);
        recyclerView = findViewById(R.id.ll);

        int maxSize = app.util3.AppUtils.getMaxSurfaceSize(context);
        int maxHeight = AppUtils.dpToPx(context, 60.0f);

        int height = maxSize - maxHeight;
        this.maxHeight = AppUtils.dpToPxFloat(getContext(), 378.0f);
        this.padding = AppUtils.dpToPxFloat(getContext(), 12.0f);
        this.collapsedHeight = AppUtils.dpToPxFloat(getContext(), 60.0f);

        recyclerView.setLayoutManager(new FixedLinearLayoutManager(context));

        this.expandAnimator = createAlphaAnimator(this.showListener, 0.0f, 1.0f, height, 0.0f);
        this.collapseAnimator = createAlphaAnimator(this.hideListener, 1.0f, 0.0f, 0.0f, height);
    }

    private void onHeaderClicked(View v) {
        toggle();
    }

    private void onItemClicked(BaseQuickAdapter quickAdapter, View v, int index) {
        // Nothing happens, and no PathCallback is told, unless an outer listener is set and the
        // item exists.
        FolderGroup<MediaItem2> entity = adapter.getItem(index);

        if (this.itemClickListener != null && entity != null) {
            notifyListeners(entity.getPath());

            this.itemClickListener.onItemClick(quickAdapter, v, index);
        }
    }

    private void notifyAdapterChanged() {
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    public void addListener(PathCallback callback) {
        listeners.add(callback);
    }

    public void collapse() {
        collapseAnimator.start();

        // Listeners hear the new state as the animation starts, not when it ends.
        if (expandListener != null) expandListener.onExpandChanged(this, false);
    }

    public void expand() {
        expandAnimator.start();

        if (expandListener != null) expandListener.onExpandChanged(this, true);
    }

    public void removeListener(PathCallback callback) {
        listeners.remove(callback);
    }

    public void setListHeight(int height) {

    }

    /**
     * Chooses the direction from the current visibility, and only when the list has items.
     */
    public void toggle() {
        if (hasItems()) {
            if (getVisibility() == View.VISIBLE) {
                collapse();
            }else expand();

        }
    }

    /**
     * The click listener is installed on the adapter in setOnItemClickListener, so a replacement
     * adapter needs that call again.
     */
    public void setAdapter(XBaseAdapter<FolderGroup<MediaItem2>> adapter) {
        recyclerView.setAdapter(adapter);
        this.adapter = adapter;
    }

    public void setOnExpandListener(ExpandListener listener) {
        this.expandListener = listener;
        // Clicks on the whole layout toggle it, but only once an expand listener has been set.
        setOnClickListener(v -> onHeaderClicked(v));
    }

    public void setOnItemClickListener(BaseQuickAdapter.OnItemClickListener listener) {
        // Throws when no adapter has been set yet.
        if (this.adapter == null)
            throw new IllegalArgumentException(StringDecoder.decode("", ""));

        this.itemClickListener = listener;
        this.adapter.setOnItemClickListener((adapter, v, index) ->
                onItemClicked(adapter, v, index));
    }

    /**
     * Receives this view and the new expanded state when expand or collapse starts.
     */
    public static interface ExpandListener {
        void onExpandChanged(View v, boolean isExpand);
    }
}
