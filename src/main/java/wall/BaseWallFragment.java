/*
 * Shows one folder's media as a selectable grid next to a folder list, and fills both from album
 * lists that a presenter delivers. onAttach finds the browser view, thumbnail loader and selection
 * listener. onViewCreated uses them to build the folder adapter, register this fragment on the
 * folder list and ask the subclass for the grid adapter. setAlbumList fills the folder adapter and
 * then loads the current path's folder into the grid; folder taps and onPathSelected reload the
 * grid from that same data. Grid taps add items to or remove them from selectedItems, and the
 * scroll position is kept across instances in the static AppConfig.launchCount.
 */
package wall;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.util.PathUtils;

import app.videoselection.BaseWallPresenter;

import app.model.WallScaleTypeChangedEvent;

import app.settings.AppConfig;
import app.settings.AppPreferences;

import app.util3.FileUtils;
import app.util3.ToastHelper;
import app.util3.ViewClicks;

import app.wall.ThumbnailRequester;
import app.wall.GridDividerItemDecoration;
import app.wall.GridSpacingItemDecoration;
import app.gallery.SelectionListener;
import app.gallery.PathCallback;
import app.gallery.MediaBrowserView;
import app.wall.WallLayoutUtils;

import app.wall.adapter.DiffBaseAdapterDelegate;

import app.ui.media.MediaSelectAdapter;

import app.view.TimelineView;

import model.FolderGroup;
import model.MediaItem2;

import app.log.AnalyticsHelper;

import thumbnail.RecyclerItemListener;

import com.jalralin.appwall.DirectoryListLayout;
import com.jalralin.appwall.adapter.DirectoryWallAdapter;
import com.jalralin.appwall.fragment.VideoSelectionFragment;
import com.jalralin.instashot.adapter.base.XBaseAdapter;
import com.jalralin.instashot.common.ClipPathFetcher;
import com.jalralin.instashot.fragment.common.BaseMvpFragment;
import com.chad.library.adapter.base.BaseQuickAdapter;

import slideshow.videomaker.music.photoslideshow.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BaseWallFragment<V extends TimelineView, P extends BaseWallPresenter<V>> extends BaseMvpFragment<V, P>
        implements TimelineView<P>, PathCallback {
    /**
     * Told about every tap that changes selectedItems; while it is null, grid taps leave the
     * selection untouched.
     */
    SelectionListener selectionHandler;
    MediaBrowserView wallView;
    /**
     * Stored by reference from setSelectedItems and passed to the subclass's adapter delegate, so
     * taps and removeUnselectedItems change the caller's list directly; membership uses contains
     * and remove.
     */
    List<MediaItem2> selectedItems;
    /**
     * Selections counted outside this list: taps stop adding at 80 minus this value, e.g. 5
     * reserved allows 75 items in selectedItems.
     */
    int reservedCount;
    DirectoryListLayout directoryListLayout;
    AppCompatImageView resetImageView;
    /**
     * Deferred until the first album list arrives; set by updateDirectoryListWhenReady when the
     * directory adapter is still empty, run once and cleared in setAlbumList.
     */
    private Runnable pendingAction;
    private boolean clearSelectionPending;
    /**
     * Only used by setItemVisible to move grid refreshes from other threads onto the main thread;
     * handleMessage adds nothing of its own.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    RecyclerView wallRecyclerView;
    AppCompatTextView noPhotoTextView;
    XBaseAdapter<FolderGroup<MediaItem2>> directoryAdapter;
    MediaSelectAdapter wallAdapter;
    ThumbnailRequester thumbLoader;
    DiffBaseAdapterDelegate<? extends MediaItem2> wallDataSource;
    /**
     * Folder-list wiring saved when onResume finds no view yet; onViewCreated runs it once and
     * clears it.
     */
    SetAdapterTask pendingSetAdapterTask;
    boolean hasScrollPending = false;
    boolean isCreated = false;
    BaseQuickAdapter.OnItemClickListener mItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // A null item still falls through to refresh, so the browser view redraws after every
            // tap.
            FolderGroup<MediaItem2> item = directoryAdapter.getItem(position);
            if (item != null) {
                // Loads the tapped folder into the grid, then sets the title and the display path
                // the presenter derives for it.
                wallAdapter.applyLoaderResult(item);
                wallView.showTitle(item.getPath());
                wallView.navigateTo(((BaseWallPresenter) presenter).getDisplayPath(item));
            }
            wallView.refresh();
        }
    };

    RecyclerItemListener recyclerItemListener = new RecyclerItemListener() {
        // Set when onItemRecycled opens an item and cleared by the next down, up or cancel; while
        // set, onInterceptTouchEvent claims every event.
        private boolean mIsClick = false;
        private final io.reactivex.functions.Consumer<MediaItem2> mOnItemClick;
        private final String TAG = "BaseWallFragment";

        {
            // Target of a trim-icon tap: shows the item full size at its path turned into a Uri,
            // but only while the file still exists.
            mOnItemClick = new io.reactivex.functions.Consumer<MediaItem2>() {
                @Override
                public void accept(MediaItem2 item) {
                    if (item != null) {
                        if (FileUtils.exists(item.getPath())) {
                            wallView.showImage(PathUtils.toUri(item.getPath()), -1, false);
                        }
                    }
                }
            };
        }

        @Override
        public void onItemRecycled(RecyclerView.ViewHolder holder, View itemView, int position) {
            // Opens the item at the reported position; a null item, a null browser view or a blank
            // clip path ends here without touching the touch state.
            super.onItemRecycled(holder, itemView, position);
            MediaItem2 item = wallAdapter.getItemAt(position);
            if (item == null) {
                return;
            }
            if (wallView != null) {
                String path = item.getPath();
                if (ClipPathFetcher.isBlankClipPath(path)) {
                    return;
                }
                mIsClick = true;
                wallView.setLoading(false);
                // Items the presenter allows to be selected open through openMedia; all others
                // open as a preview.
                if (((BaseWallPresenter) presenter).canSelect(item)) {
                    wallView.openMedia(item);
                } else {
                    wallView.openPreview(item);
                }
            }
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent event) {
            int action = event.getAction();
            // On down and up the trim icon is hit-tested first; a hit returns false so the event
            // goes on to the cell instead of being claimed.
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
                if (action == MotionEvent.ACTION_DOWN) {
                    resetTouchState();
                }
                if (handleTrimClick(rv, event,
                        event.getX(), event.getY())) {
                    return false;
                }
            }

            // Up and cancel end the gesture, so the flag does not carry into the next touch.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                resetTouchState();
            }
            return mIsClick || super.onInterceptTouchEvent(rv, event);
        }

        private boolean handleTrimClick(RecyclerView rv,
                                        MotionEvent event,
                                        float xOffset, float yOffset) {
            if (wallAdapter == null) {
                return false;
            }
            // Only the grid cell under the touch is checked; touches on empty grid space return
            // false.
            View childView = rv.findChildViewUnder(event.getX(), event.getY());
            if (childView == null) {
                return false;
            }
            List<io.reactivex.functions.Consumer<MediaItem2>> consumerList = new ArrayList<>();
            List<View> viewList = new ArrayList<>();

            //check trim item
            View trimView = childView.findViewById(R.id.trimImageView);
            if (trimView != null) {
                viewList.add(trimView);
                consumerList.add(mOnItemClick);
            }

            // Moves the touch into the cell's own coordinates, e.g. x 250 on a cell whose left
            // edge is at 200 gives 50, which is then checked against the trim icon's bounds.
            float eventX = xOffset - childView.getLeft();
            float eventY = yOffset - childView.getTop();
            for (int i = 0; i < viewList.size(); i++) {
                final View view = viewList.get(i);
                final io.reactivex.functions.Consumer<MediaItem2> consumer = consumerList.get(i);
                if (isPointInside(view, eventX, eventY)) {
                    // On a hit, a click subscription is attached to the trim icon; it holds the
                    // adapter position taken at touch time and looks the item up again when the
                    // click fires.
                    ViewClicks.clicks(view)
                            .subscribe(new PositionViewConsumer(rv.getChildAdapterPosition(childView)) {
                                @Override
                                public void accept(View v) throws Exception {
                                    MediaSelectAdapter adapter = wallAdapter;
                                    if (adapter == null) {
                                        return;
                                    }
                                    MediaItem2 item = adapter.getItemAt(position);
                                    if (item != null) {
                                        if (FileUtils.exists(item.getPath())) {
                                            if (consumer != null) {
                                                consumer.accept(item);
                                            }
                                        }
                                    }
                                }
                            });
                    return true;
                }
            }
            return false;
        }

        // The bounds are inclusive and a hidden or gone icon never matches.
        private boolean isPointInside(View view, float x, float y) {
            return view.getVisibility() == View.VISIBLE
                    && x >= view.getLeft()
                    && x <= view.getRight()
                    && y >= view.getTop()
                    && y <= view.getBottom();
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent event) {
            super.onTouchEvent(rv, event);
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                resetTouchState();
            }
        }

        // Also turns the browser's loading state back on; onItemRecycled turns it off when it
        // opens an item.
        private void resetTouchState() {
            mIsClick = false;
            if (wallView != null) {
                wallView.setLoading(true);
            }
        }

        @Override
        public void onItemBindImpl(RecyclerView.ViewHolder holder, View itemView, int position) {
            // Reads the field into a local so the whole method works on one adapter even if the
            // field is reassigned.
            MediaSelectAdapter wallAdapter = BaseWallFragment.this.wallAdapter;
            if (wallAdapter == null) {
                return;
            }
            MediaItem2 item = wallAdapter.getItemAt(position);
            if (item == null) {
                return;
            }
            if (BaseWallFragment.this.selectionHandler == null) {
                return;
            }
            if (selectedItems == null) {
                return;
            }
            // Limit check: with reservedCount 5 and 75 items already listed, an unselected item is
            // refused with a toast and an analytics event, and no listener is called.
            if (selectedItems.size() >= 80 - reservedCount
                    && !item.isSelected()) {
                selectedItems.remove(item);
                AnalyticsHelper.logEvent("ImageLimit", "Max_toast");
                ToastHelper.showToast(context, context.getString(R.string.add_limit_info));
                return;
            }

            // Toggle: a listed, selected item is removed; an unlisted, unselected item is
            // appended. A listed item whose flag is already off changes nothing here, and the
            // listener is still called.
            if (!selectedItems.isEmpty() && selectedItems.contains(item)) {
                if (selectedItems.contains(item) && item.isSelected()) {
                    selectedItems.remove(item);
                }
            } else if (!item.isSelected()) {
                selectedItems.add(item);
            }
            selectionHandler.onSelectionChanged(item, selectedItems);
            // A full refresh is used because a change can alter the state of other cells, not only
            // this one.
            wallAdapter.notifyDataSetChanged();
        }
    };


    /**
     * Click consumer that carries the adapter position captured when the touch began.
     */
    abstract static class PositionViewConsumer implements io.reactivex.functions.Consumer<View> {
        int position;

        PositionViewConsumer(int position) {
            this.position = position;
        }
    }

    /**
     * Needs both directoryListLayout and directoryAdapter, which exist only after onViewCreated.
     */
    class SetAdapterTask implements Runnable {
        @Override
        public void run() {
            directoryListLayout.setAdapter(directoryAdapter);
            directoryListLayout.setOnItemClickListener(mItemClickListener);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each collaborator is looked up by type; the grid and folder handling below expects
        // wallView and thumbLoader to be present.
        wallView = findFragment(MediaBrowserView.class);
        thumbLoader = findFragment(ThumbnailRequester.class);
        selectionHandler = findFragment(SelectionListener.class);
    }

    public MediaSelectAdapter getWallAdapter() {
        return wallAdapter;
    }

    @Override
    public boolean isLoading() {
        // Reports loading while the fragment is being removed or is not attached, so callers can
        // skip view updates then.
        return isRemoving() || !isAdded();
    }

    @Override
    public boolean isSaving() {
        return false;
    }

    protected boolean isTablet() {
        // Returns the wall full-scale preference; it is used as the center-crop flag for grid
        // thumbnails.
        return AppPreferences.isFullScaleTypeInWall(context);
    }

    boolean isSelectionBlankSupported() {
        Bundle args = getArguments();
        if (args == null) {
            return false;
        }
        // No arguments means false, but arguments without this key default to true.
        return args.getBoolean("Key.Is.Support.Selection.Blank", true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (directoryListLayout != null) {
            // Undoes the addListener made in onViewCreated.
            directoryListLayout.removeListener(this);
        }
    }

    protected void restoreScrollPosition(Bundle savedInstanceState) {
        // Only on a fresh start, not when restoring saved state, and only when the arguments ask
        // for it and a position was saved.
        if (savedInstanceState == null && shouldRestoreScroll()) {
            GridLayoutManager layoutManager = (GridLayoutManager) wallRecyclerView.getLayoutManager();
            if (layoutManager == null) {
                return;
            }
            // Called before the adapter is attached; the layout manager keeps the requested
            // position until its first layout.
            layoutManager.scrollToPositionWithOffset(AppConfig.launchCount, 0);
        }
    }

    public void setReservedCount(int reservedCount) {
        this.reservedCount = reservedCount;
    }

    public void setSelectedItems(List<MediaItem2> items) {
        if (selectedItems == null) {
            // Only the first non-null list is kept; later calls are ignored, so the list passed
            // first stays the shared one.
            selectedItems = items;
        }
    }

    // FolderGroup List load finish callback
    @Override
    public void setAlbumList(List<FolderGroup<MediaItem2>> directories) {
        // The adapter is filled before the pending action so a deferred height update counts the
        // new folders.
        directoryAdapter.setNewData(directories);
        runPendingAction();
        applyWallData(directories, wallView.getCurrentPath());
    }

    private void runPendingAction() {
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    private void applyWallData(List<FolderGroup<MediaItem2>> directories, String currentPath) {
        // The grid's display path is updated even when no folder matches the current path.
        FolderGroup<MediaItem2> directory = ((BaseWallPresenter) presenter).findAlbum(directories, currentPath);
        wallView.navigateTo(((BaseWallPresenter) presenter).getDisplayPathFor(currentPath));
        if (directory != null) {
            List<MediaItem2> items = directory.getItems();
            if (items != null && !items.isEmpty()) {
                List<MediaItem2> itemList = selectedItems;
                if (itemList != null && !itemList.isEmpty()) {
                    // Re-marks items that are still in selectedItems, so a reloaded folder shows
                    // the earlier picks as selected.
                    for (int i = 0; i < items.size(); i++) {
                        MediaItem2 item = items.get(i);
                        if (itemList.contains(item)) {
                            item.setSelected(true);
                        }
                    }
                }

                if (clearSelectionPending) {
                    for (MediaItem2 item : items) {
                        item.setSelected(false);
                    }
                    clearSelectionPending = false;
                }
            }
        }

        // A null folder is passed on too, and the empty-text is shown for a missing or empty
        // folder.
        wallAdapter.applyLoaderResult(directory);
        setNoPhotoVisible(isListEmpty(directory));
    }

    private boolean isListEmpty(FolderGroup<MediaItem2> dir) {
        return dir == null || dir.size() <= 0;
    }

    protected boolean isShowGif() {
        Bundle args = getArguments();
        if (args == null) {
            return false;
        }
        // A missing key or missing arguments both mean false.
        if (args.containsKey("Key.Is.KEY_SHOW_GIF")) {
            return args.getBoolean("Key.Is.KEY_SHOW_GIF");
        }

        return false;
    }

    protected boolean isShowGifMode() {
        Bundle args = getArguments();
        if (args == null) {
            return false;
        }
        if (args.containsKey("Key.Is.KEY_SHOW_GIF_MODE")) {
            return args.getBoolean("Key.Is.KEY_SHOW_GIF_MODE");
        }

        return false;
    }

    @Override
    public void setItemVisible(final int position, final boolean needRadioClear) {
        // RecyclerView adapter notifications must happen on the main thread, so calls from other
        // threads are posted there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            wallAdapter.notifyItemChanged(position);
            // With needRadioClear, items whose flag is off are also dropped from selectedItems
            // after the refresh.
            if (needRadioClear) {
                removeUnselectedItems();
            }
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    refreshItem(position, needRadioClear);
                }
            });
        }
    }

    private void refreshItem(int position, boolean needRadioClear) {
        wallAdapter.notifyItemChanged(position);
        if (needRadioClear) {
            removeUnselectedItems();
        }
    }

    @Override
    public void onPause() {
        // Saved before super so the position is taken while the grid still holds its current
        // layout.
        saveScrollPosition();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        markScrollPending();

        // The view normally exists by now; if not, the wiring is handed to onViewCreated.
        if (getView() != null) {
            new SetAdapterTask().run();
        } else {
            pendingSetAdapterTask = new SetAdapterTask();
        }

        // The folder-list height depends on the folder count, so it is updated now or once the
        // first album list arrives.
        updateDirectoryListWhenReady();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The folder adapter is created here, so setAlbumList and the deferred tasks need
        // onViewCreated to have run.
        this.directoryAdapter = new DirectoryWallAdapter(context, thumbLoader);
        directoryListLayout = wallView.getDirectoryList();
        directoryListLayout.addListener(this);
        if (pendingSetAdapterTask != null) {
            pendingSetAdapterTask.run();
            pendingSetAdapterTask = null;
        }

        // Column count comes from a resource, so it can differ by screen configuration.
        final int columnCount = context.getResources().getInteger(R.integer.wallColumnNumber);

        wallAdapter = createWallAdapter(thumbLoader);

        noPhotoTextView = view.findViewById(R.id.noPhotoTextView);
        wallRecyclerView = view.findViewById(R.id.wallRecyclerView);
        resetImageView = view.findViewById(R.id.reset);

        wallRecyclerView.addItemDecoration(new GridSpacingItemDecoration(context, columnCount));
        int selectViewHeight = (int) context.getResources().getDimension(R.dimen.select_view_heigth);
        // Bottom padding equal to the select view height dimension, so the last row can scroll
        // clear of it.
        wallRecyclerView.setPadding(0, 0, 0, selectViewHeight);
        GridLayoutManager layoutManager = new GridLayoutManager(context, columnCount);
        wallRecyclerView.setLayoutManager(layoutManager);
        restoreScrollPosition(savedInstanceState);
        wallRecyclerView.setAdapter(wallAdapter);
        // Registers the tap handler; the next statement turns off change animations, so
        // notifyItemChanged redraws a cell in place without a cross-fade.
        wallRecyclerView.addOnItemTouchListener(recyclerItemListener);
        ((SimpleItemAnimator) wallRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    protected void onConfigChanged() {
        super.onConfigChanged();
        // Rebuilds the grid for the new configuration's column count.
        setupGridLayout();
    }

    /**
     * EventBus event: passes the new center-crop flag to the delegate and rebinds every cell so
     * thumbnails are redrawn with it.
     */
    @org.greenrobot.eventbus.Subscribe
    public void onWallScaleTypeChanged(WallScaleTypeChangedEvent event) {
        if (wallDataSource != null && wallAdapter != null) {
            wallDataSource.setCenterCrop(isTablet());
            wallAdapter.notifyItemRangeChanged(0, wallAdapter.getItemCount());
        }
    }

    private boolean shouldRestoreScroll() {
        // -1 is what saveScrollPosition stores when no cell is fully visible
        // (RecyclerView.NO_POSITION), so it means there is nothing to restore.
        if (AppConfig.launchCount == -1) {
            return false;
        }
        if (getArguments() == null) {
            return false;
        }
        return getArguments().getBoolean("Key.Need.Scroll.By.Record", false);
    }

    private void markScrollPending() {
        // Sets the flag at most once, and only after onActivityCreated and while the fragment is
        // marked visible to the user.
        if (getUserVisibleHint() && isCreated && !hasScrollPending) {
            hasScrollPending = true;
        }
    }

    abstract MediaSelectAdapter createWallAdapter(ThumbnailRequester iImageLoader);

    private void saveScrollPosition() {
        GridLayoutManager layoutManager = (GridLayoutManager) wallRecyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        // Stored in a static field, so the next instance of this grid can read it in
        // restoreScrollPosition.
        AppConfig.launchCount = layoutManager.findFirstCompletelyVisibleItemPosition();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set before markScrollPending so the check there can succeed.
        isCreated = true;
        markScrollPending();
    }

    @Override
    public void onPathSelected(String path) {
        if (directoryAdapter != null) {
            // A path picked in the folder list reloads the grid from the folders already held,
            // without a new album load.
            applyWallData(directoryAdapter.getData(), path);
        }
    }

    private void updateDirectoryListWhenReady() {
        // With no folders yet, the height update is kept for setAlbumList; a later call replaces
        // any earlier pending action.
        if (directoryAdapter == null || directoryAdapter.getItemCount() <= 0) {
            pendingAction = () -> BaseWallFragment.this.updateDirectoryListHeight();
            return;
        }

        updateDirectoryListHeight();
    }

    private void setupGridLayout() {
        final int columnCount = context.getResources().getInteger(R.integer.wallColumnNumber);
        // Existing decorations are removed so spacing does not stack with the divider decoration
        // added below.
        for (int i = 0; i < wallRecyclerView.getItemDecorationCount(); i++) {
            wallRecyclerView.removeItemDecorationAt(i);
        }
        wallRecyclerView.addItemDecoration(new GridDividerItemDecoration(context, columnCount));
        wallRecyclerView.setPadding(0, 0, 0, WallLayoutUtils.getWallColumnWidth(context));
        // A new layout manager picks up the new column count; thumbnail sizes are recomputed
        // before every cell is rebound.
        GridLayoutManager layoutManager = new GridLayoutManager(context, columnCount);
        wallRecyclerView.setLayoutManager(layoutManager);
        wallAdapter.refreshThumbSize();
        wallAdapter.notifyDataSetChanged();
    }

    private void updateDirectoryListHeight() {
        DirectoryListLayout directoryListLayout = this.directoryListLayout;
        if (directoryListLayout == null) {
            return;
        }
        XBaseAdapter<FolderGroup<MediaItem2>> directoryAdapter = this.directoryAdapter;
        if (directoryAdapter == null) {
            return;
        }
        // The list height is set from the number of folders.
        directoryListLayout.setListHeight(directoryAdapter.getItemCount());
    }

    private void setNoPhotoVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;

        if (this.noPhotoTextView != null) {
            this.noPhotoTextView.setVisibility(visibility);
        }
    }

    private void removeUnselectedItems() {
        if (selectedItems == null) {
            return;
        }
        if (selectedItems.isEmpty()) {
            return;
        }
        // Removes through the iterator so items can be dropped while the list is being walked.
        Iterator<MediaItem2> itemIterator = selectedItems.iterator();
        while (itemIterator.hasNext()) {
            MediaItem2 item = itemIterator.next();
            if (!item.isSelected()) {
                itemIterator.remove();
            }
        }

        // Only a VideoSelectionFragment parent is told to refresh its center view; any other
        // parent is left alone.
        Fragment fragment = getParentFragment();
        if (fragment instanceof VideoSelectionFragment) {
            ((VideoSelectionFragment) fragment).refreshCenterFragment();
        }
    }
}
