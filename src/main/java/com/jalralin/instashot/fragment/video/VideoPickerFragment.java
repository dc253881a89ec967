/*
 * Shows a four-column grid of video thumbnails for one folder, filled from the folder groups the
 * presenter delivers through showFolders. The presenter picks the current folder, and when it
 * returns none the first group is shown. A tap resolves the item's uri, hands it to the
 * presenter's importUri and pops this fragment. setShapeEnabled shows or hides the loading
 * spinner.
 */
package com.jalralin.instashot.fragment.video;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.mvp.view2.ShapeEditView;
import app.ui.util.FragmentUtils;
import app.util.FileUtils;

import com.jalralin.instashot.fragment.common.BaseMvpFragment;
import com.jalralin.mvp.presenter.VideoPickerPresenter;

import java.util.ArrayList;
import java.util.List;

import model.FolderGroup;
import model.MediaItem2;

import slideshow.videomaker.music.photoslideshow.R;

/**
 * Lists the videos of the preferred folder; tapping one hands its uri to the media loader, whose
 * uri listeners (the music page) take it on, and closes the picker.
 */
public class VideoPickerFragment extends BaseMvpFragment<ShapeEditView, VideoPickerPresenter>
        implements ShapeEditView {

    /**
     * Column count. Each cell is also as tall as the screen width divided by four, so a
     * 1080-pixel-wide screen gives 270-pixel cells.
     */
    private static final int SPAN_COUNT = 4;

    private TextView titleView;
    private ProgressBar loadingView;
    /**
     * Created with the fragment, so it exists before the list is bound to it in onViewCreated.
     */
    private final VideoAdapter adapter = new VideoAdapter();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_picker_p20;
    }

    @Override
    protected VideoPickerPresenter createPresenter(ShapeEditView view) {
        return new VideoPickerPresenter(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = view.findViewById(R.id.video_picker_title);
        loadingView = view.findViewById(R.id.video_picker_loading);
        RecyclerView listView = view.findViewById(R.id.video_picker_list);
        listView.setLayoutManager(new GridLayoutManager(getContext(), SPAN_COUNT));
        listView.setAdapter(adapter);
    }

    @Override
    public void setShapeEnabled(boolean enabled) {
        loadingView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showFolders(List<FolderGroup<MediaItem2>> folders) {
        FolderGroup<MediaItem2> folder = presenter.findCurrentFolder(folders);
        // Falls back to the first group when the presenter finds no current folder. With a null or
        // empty list, the title is set to null and the grid is emptied.
        if (folder == null && folders != null && !folders.isEmpty()) {
            folder = folders.get(0);
        }
        titleView.setText(folder != null ? presenter.getFolderTitle(folder.getName()) : null);
        adapter.setItems(folder != null ? folder.getItems() : null);
    }

    private void onVideoSelected(MediaItem2 item) {
        // Prefers the item's own uri and builds one from its file path only when that uri is null.
        Uri uri = item.getUri() != null ? item.getUri() : FileUtils.pathToUri(item.getPath());
        presenter.importUri(uri);
        // The picker closes right after handing the uri over.
        FragmentUtils.popFragment(activity, VideoPickerFragment.class);
    }

    @Override
    public boolean isLoading() {
        // Reports loading while the fragment is being removed or is detached.
        return isRemoving() || !isAdded();
    }

    @Override
    public boolean isSaving() {
        return false;
    }

    @Override
    public Bundle getSavedState() {
        return getArguments();
    }

    private class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<MediaItem2> items = new ArrayList<>();

        /**
         * Copies the entries into the adapter's own list, so later changes to the caller's list do
         * not show. A null list gives an empty grid.
         */
        void setItems(List<MediaItem2> list) {
            items.clear();
            if (list != null) {
                items.addAll(list);
            }
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            // Cell height is the screen width divided by the column count, and the width fills the
            // column, so cells come out roughly square.
            int size = parent.getResources().getDisplayMetrics().widthPixels / SPAN_COUNT;
            imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return new RecyclerView.ViewHolder(imageView) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MediaItem2 item = items.get(position);
            ImageView imageView = (ImageView) holder.itemView;
            // Reads the height set in onCreateViewHolder so each thumbnail is requested at cell
            // size.
            int size = imageView.getLayoutParams().height;
            presenter.loadThumbnail(item, imageView, size, size);
            // The listener captures this position's item, and rebinding a recycled view replaces
            // it.
            imageView.setOnClickListener(v -> onVideoSelected(item));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
