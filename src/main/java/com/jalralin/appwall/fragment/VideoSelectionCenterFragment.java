/*
 * Runs a media-picking screen: a child VideoSelectionFragment fills the list frame, and the items
 * the user picks are mirrored in a strip of selected items (a horizontal row, or a 4-column grid
 * when expanded) driven by EditableMediaAdapter. Picks, removals and drag moves flow from the
 * child and the adapter into this class, which updates its own views and passes each change to
 * SlideshowEditPresenter. The presenter calls back through ClipView to open the editor or to push
 * cut, preview, import, press and save fragments onto the activity's R.id.r9 container.
 * onViewCreated must run first: it reads the arguments, builds the item decorations and checks
 * storage permission, and only a granted permission leads to setupSelectedList creating the child.
 * The selected list carries one trailing placeholder "add" item, so every count subtracts one.
 */
package com.jalralin.appwall.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ads.AdHelper;

import org.greenrobot.eventbus.Subscribe;

import butterknife.BindView;

import com.jalralin.appwall.DirectoryListLayout;
import com.jalralin.graphics.entity.AnimationParams;
import com.jalralin.graphicproc.graphicsitems.ItemView;
import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.MainActivity;
import com.jalralin.instashot.VideoEditActivity;
import com.jalralin.instashot.common.ClipManager;
import com.jalralin.instashot.common.CopiedClip;
import com.jalralin.instashot.common.TimelineManager;
import com.jalralin.instashot.fragment.common.BaseMvpFragment;
import com.jalralin.instashot.fragment.video.VideoCutSectionFragment;
import com.jalralin.instashot.fragment.video.VideoImportFragment;
import com.jalralin.instashot.fragment.video.VideoPiplineFragment;
import com.jalralin.instashot.fragment.video.VideoPressFragment;
import com.jalralin.instashot.fragment.video.VideoSaveClientFragment2;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.instashot.widget.SafeLottieAnimationView;
import com.jalralin.mvp.presenter.MediaPathCache;
import com.jalralin.track.seekbar.TimelineSeekBar;
import com.torsavia.slideshow.ProActivity;
import com.torsavia.slideshow.ProBActivity;
import com.torsavia.slideshow.utils.view.CheckableImageView;
import com.torsavia.slideshow.utils.view.ItemSpacingDecoration;

import slideshow.ui.EditableMediaAdapter;
import app.log.AppLogger;
import app.billing.PurchaseManager;
import clip.ClipItem;
import clip.SlideshowEditPresenter;
import clipview.ClipView;
import app.ui2.ConfirmDialog;
import app.ui.decoration.GridSpacingDecoration;
import app.dialog.OnItemSelectedListener;
import app.dialog.OnPositiveClickListener;
import event.AudioLoopEvent;
import events.ProgressEvent;
import events.RefreshEvent;
import app.ui4.FragmentChecks;
import app.ui4.FragmentUtils;
import app.gallery.GridSizeUtils;
import app.gallery.MediaListView;
import app.gallery.ThumbnailLoader;
import app.util2.AppToast;
import app.util2.AppUtils;
import app.util2.ClickThrottle;
import app.util2.EmptyAttachListener;
import app.util3.GalleryIntents;
import app.util2.ViewUtils;
import model.ImageItem;
import model.MediaItem2;
import app.model.Marker;
import app.model.Pin;
import notch.NotchPadding;
import notch.NotchSupport;
import permissions.PermissionRequest;
import permissions.PermissionUtils;
import app.ui.AdaptiveDialog;
import app.export.AppPrefs;
import preview.PhotoPreviewFragment;
import promo.PromoHelper;
import app.image.GlLog;
import strings.StringDecoder;
import app.ui3.EffectDataManager;
import app.ui3.LottieOverlayController;
import app.ui3.PrefsHelper;
import app.util2.PreferenceHelper;
import app.ui3.PrefsSettings;
import app.ui3.ReorderTouchCallback;
import app.util.AppLog;
import app.util.BundleBuilder;
import app.util.DensityUtils;
import app.util.FileUtils;
import app.util.FileUtils2;
import app.util.ThreadUtils;
import app.util.TimeUtils;
import viewmodel.SelectionViewModel;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.cyberagent.android.gpuimage.entity.ServerData;

import slideshow.videomaker.music.photoslideshow.R;

public class VideoSelectionCenterFragment extends BaseMvpFragment<ClipView, SlideshowEditPresenter> implements ClipView, View.OnClickListener, MediaListView, OnPositiveClickListener, OnItemSelectedListener, EditableMediaAdapter.EditListener, ThumbnailLoader, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Permission names chosen once by API level in the static block below: two entries on API 33,
     * three on API 34 and later, one below 33. hasStoragePermissions, hasPartialMediaAccess,
     * requestMediaPermissions and the rationale dialog all read this array.
     */
    private static final String[] storagePermissions;
    /**
     * Log tag passed to the AppLog calls in this class.
     */
    private final String TAG = StringDecoder.decode("", "");
    /**
     * Child VideoSelectionFragment created by showSelectionFragment; every use is guarded by an
     * instanceof check, so calls that forward to the child do nothing while it is still null.
     */
    private Fragment selectionFragment;
    private AdaptiveDialog confirmDialog;
    /**
     * selectGroup height recorded the first time the grid view is opened (0 until then); closing
     * the grid animates back to this value.
     */
    private int expandedGroupHeight;
    /**
     * Grid and linear decorations are both removed before one is added, so the RecyclerView never
     * holds both and never holds the same one twice.
     */
    private GridSpacingDecoration gridItemDecoration;
    private ItemSpacingDecoration linearItemDecoration;
    /**
     * 16dp converted to pixels in onViewCreated; used as the adapter spacing, the grid gap and
     * (halved) the linear gap.
     */
    private int itemSpacing;
    /**
     * Set true in onPause and false in onResume; isActive reports the inverse to the presenter.
     */
    private boolean isPaused;
    private ConfirmDialog permissionDialog;
    /**
     * Drag-to-reorder callback created together with its ItemTouchHelper when onItemsSelected
     * builds a new adapter; addAddButton points its selected position at the last index.
     */
    private ReorderTouchCallback dragCallback;
    private boolean isProUser;
    /**
     * Number of clips already present, from the presenter and the arguments; updateProBanner
     * compares it with the 200-item limit.
     */
    private int existingCount;
    /**
     * Notch information delivered by onNotchInfo; getSpanCount adds its notch height once it is
     * known.
     */
    private NotchSupport.NotchInfo windowInsets;
    private LottieOverlayController guideTip;
    /**
     * Timeline views looked up in the host activity only when opened from the editor; they stay
     * null otherwise, which is why seekTo and seekToClip check for null.
     */
    private ItemView itemView;
    private TimelineSeekBar timelineSeekBar;
    private TextView timeView;
    /**
     * Set the first time createPermissionDialog succeeds, after which it returns null, so the
     * rationale dialog appears at most once per fragment instance.
     */
    private boolean permissionRequested;
    private SelectionViewModel viewModel;
    /**
     * Folder shown in the directory title: restored from saved state or the presenter's default,
     * replaced by showTitle, and written back in onSaveInstanceState.
     */
    String currentDirectory;
    /**
     * Read from the arguments and true when there are no arguments or the key is absent.
     */
    private boolean autoSelectEnabled;
    private boolean isFromEditor;
    /**
     * 0 by default; restored from saved state, or 1 on a fresh start when the matching boolean
     * argument is set.
     */
    private int selectedIndex;
    /**
     * Transition settings of timeline clip 0 captured in onViewCreated; applyReferenceClip copies
     * them onto every clip. Stays null when the timeline had no clip 0.
     */
    private AnimationParams referenceClip;
    /**
     * Items shown in the selected strip. It is the same list object that the child fragment
     * returns from getMediaItems or passes into onItemsSelected, and addAddButton keeps one
     * placeholder at its end.
     */
    private List<MediaItem2> selectedItems;
    private EditableMediaAdapter selectedAdapter;
    /**
     * ButterKnife binds these fields from the layout ids; onClick switches on the same ids (vu,
     * ag7, d3, a4d, akg, a9d).
     */
    @BindView(R.id.ef)
    View bottomTip;
    @BindView(R.id.ky)
    View deleteAll;
    @BindView(R.id.rn)
    View guideView;
    @BindView(R.id.vu)
    CheckableImageView ivFull;
    @BindView(R.id.yh)
    SafeLottieAnimationView loadingAnim;
    @BindView(R.id.yj)
    View loadingView;
    @BindView(R.id.d3)
    ImageView mApplySelectVideoButton;
    @BindView(R.id.d7)
    ImageView mArrowImageView;
    @BindView(R.id.lk)
    DirectoryListLayout mDirectoryLayout;
    @BindView(R.id.lm)
    AppCompatTextView mDirectoryTextView;
    @BindView(R.id.a04)
    AppCompatImageView mMoreWallImageView;
    @BindView(R.id.a4j)
    ProgressBar mProgressBar;
    @BindView(R.id.a9d)
    FrameLayout mSelectDirectoryLayout;
    @BindView(R.id.akg)
    AppCompatImageView mWallBackImageView;
    @BindView(R.id.zn)
    TextView maxCount;
    @BindView(R.id.a40)
    View pressInfo;
    @BindView(R.id.a4c)
    View proBanner;
    @BindView(R.id.a4d)
    View proBannerBtn;
    @BindView(R.id.a9e)
    View selectGroup;
    @BindView(R.id.a9g)
    View selectMoreView;
    @BindView(R.id.a9p)
    RecyclerView selectedRecyclerView;
    @BindView(R.id.aef)
    SafeLottieAnimationView themeLoadingAnimaiton;
    @BindView(R.id.aeg)
    View themeLoadingView;
    @BindView(R.id.afg)
    View topMaskView;
    @BindView(R.id.afi)
    View topSelectView;
    @BindView(R.id.ag7)
    View tvAllAccess;
    @BindView(R.id.agf)
    TextView tvDuration;
    @BindView(R.id.ah3)
    TextView tvSelectPhoto;
    @BindView(R.id.ah8)
    TextView tvThemeLoading;
    @BindView(R.id.ajf)
    View videolistFrame;
    @BindView(R.id.ajh)
    View viewHolder;

    /**
     * Registered on the activity's fragment manager in onViewCreated without recursion and
     * unregistered in onDestroyView; the override only forwards to super.
     */
    private final FragmentManager.FragmentLifecycleCallbacks fragmentCallback = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentViewDestroyed(FragmentManager fm, Fragment fragment) {
            super.onFragmentViewDestroyed(fm, fragment);
        }
    };
    /**
     * Turns the directory arrow from 0 to 180 degrees in 100 ms; the collapse runnable continues
     * from 180 to 360, so a full open-close cycle ends at an angle that looks the same as the
     * start.
     */
    private Runnable expandArrowRunnable = new Runnable() {
        @Override
        public void run() {
            ObjectAnimator.ofFloat(mArrowImageView, View.ROTATION, 0.0F, 180.0F).setDuration(100L).start();
        }
    };
    private Runnable collapseArrowRunnable = new Runnable() {
        @Override
        public void run() {
            ObjectAnimator.ofFloat(mArrowImageView, View.ROTATION, 180.0F, 360.0F).setDuration(100L).start();
        }
    };

    static {
        // SDK 33 gets two permissions, 34 and above three, and anything lower one; the API 34
        // branch must come after the equality test because 34 also satisfies ">= 34" only.
        int i = Build.VERSION.SDK_INT;
        if (i == 33) {
            storagePermissions = new String[]{StringDecoder.decode("", ""), StringDecoder.decode("", "")};
        } else if (i >= 34) {
            storagePermissions = new String[]{StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", "")};
        } else {
            storagePermissions = new String[]{StringDecoder.decode("", "")};
        }
    }

    /**
     * Returning true consumes every touch on selectGroup, so taps on the panel never reach the
     * grid behind it.
     */
    private static boolean consumeTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    /**
     * Expand listener installed on mDirectoryLayout by initDirectoryView; opening logs an event
     * and flips the arrow up, closing flips it back.
     */
    private void onDirectoryExpandChanged(View view, boolean expanded) {
        if (expanded) {
            AppLogger.logInfo(StringDecoder.decode("", ""));
            expandArrowRunnable.run();
        } else {
            collapseArrowRunnable.run();
        }
    }

    /**
     * Returns a pixel height, not a column count: bottomTip plus topSelectView plus the notch
     * (when known) plus selectGroup plus 64dp. Example at density 2 with heights 100, 150, notch 0
     * and group 300: 550 + 128 = 678. Before layout every getHeight is 0, leaving only 64dp plus
     * the notch.
     */
    @Override
    public int getSpanCount() {
        int dimension = bottomTip.getHeight() + 0 + topSelectView.getHeight();
        if (windowInsets != null) {
            dimension += windowInsets.getNotchHeight();
        }
        int dpToPx = selectGroup.getHeight() +
                DensityUtils.dpToPx(context, 64.0f);
        return dimension + dpToPx;
    }

    private void onMoreWallClick(View view) {
        openMediaPicker();
    }

    /**
     * Unselects only items the presenter still treats as selectable and that are marked selected,
     * then empties the list and tells the child to refresh page 0. Unlike clearAllSelected, it
     * does not go through refreshAfterItemAdded, so no placeholder is appended.
     */
    public void clearSelection() {

        for (MediaItem2 mediaItem : selectedItems) {
            if (!presenter.isItemSelectable(mediaItem) || !mediaItem.isSelected()) continue;
            mediaItem.setSelected(false);
        }
        selectedItems.clear();
        selectedAdapter.notifyDataSetChanged();
        updateSelectionState();

        Fragment fragment = selectionFragment;
        if (fragment instanceof VideoSelectionFragment) {
            ((VideoSelectionFragment) fragment).refreshPage(0);
        }
    }

    private void onDeleteAllClick(View view) {
        clearAllSelected();
    }

    /**
     * Ignored while the progress bar shows. The view-model state picks the gallery request: 0
     * starts request 7, 1 or 2 start request 5, and any other value does nothing. The result comes
     * back through onActivityResult.
     */
    private void openMediaPicker() {
        if (mProgressBar.getVisibility() == View.VISIBLE) {
            return;
        }
        Integer permissionState = viewModel.getState().getValue();
        // A null state is mapped to -1 so it falls into the no-op default branch.
        switch (permissionState != null ? permissionState : -1) {
            case 0:
                GalleryIntents.startGalleryFromFragment(this, StringDecoder.decode("", ""), 7);
                break;
            case 2:
            case 1:
                GalleryIntents.startGalleryFromFragment(this, StringDecoder.decode("", ""), 5);
                break;
            default:
                break;
        }
    }

    /**
     * Scoped to the activity, so any fragment of the same activity asking for SelectionViewModel
     * gets this same instance and its permission state.
     */
    private void initViewModel() {
        viewModel = new ViewModelProvider(activity).get(SelectionViewModel.class);
    }

    /**
     * Only the editor flow has these views in its activity; the lookup must follow
     * readFromEditorArg in onViewCreated or isFromEditor would still be false.
     */
    private void findTimelineViews() {
        if (isFromEditor) {
            timelineSeekBar = activity.findViewById(R.id.aeu);
            itemView = activity.findViewById(R.id.vf);
            timeView = activity.findViewById(R.id.afm);
        }
    }

    /**
     * Shared refresh after the list changes: redraw the adapter, move the placeholder back to the
     * end, update the count text and button states, then let the child redraw page 0.
     * clearAllSelected calls it with null.
     */
    private void refreshAfterItemAdded(MediaItem2 item) {
        RecyclerView.Adapter adapter = selectedAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        addAddButton(selectedItems);
        updateSelectedCount();
        updateSelectionState();
        notifySelectionFragment(0);
    }

    private void notifySelectionFragment(int adapterIndex) {
        if (selectionFragment != null && selectionFragment instanceof VideoSelectionFragment) {
            ((VideoSelectionFragment) selectionFragment).notifyPageChanged(adapterIndex);
        }
    }

    private void notifySelectionFragmentItem(int adapterIndex, MediaItem2 item) {
        if (selectionFragment instanceof VideoSelectionFragment) {
            ((VideoSelectionFragment) selectionFragment).unselectItem(adapterIndex, item);
        }
    }

    /**
     * For every timeline clip with transition info, overwrite it from referenceClip. An in effect
     * copies startTime and inAnimationType and clears the out fields; an out effect copies
     * duration and outAnimationType and clears the in fields. When both exist the out branch runs
     * second, so only the out effect survives; with neither, all four fields become 0. Requires
     * referenceClip to have been set in onViewCreated.
     */
    private void applyReferenceClip() {
        int clipCount = TimelineManager.getInstance(context).getClipCount();

        for (int trackIndex = 0; trackIndex < clipCount; trackIndex++) {
            AnimationParams animationParams = TimelineManager.getInstance(context).getClip(trackIndex).getTransitionInfo();
            if (animationParams != null) {
                if (referenceClip.hasAnyEffect()) {
                    animationParams.startTime = referenceClip.startTime;
                    animationParams.inAnimationType = referenceClip.inAnimationType;
                    animationParams.outAnimationType = 0;
                    animationParams.duration = 0L;
                }

                if (referenceClip.hasAnyOutEffect()) {
                    animationParams.duration = referenceClip.duration;
                    animationParams.outAnimationType = referenceClip.outAnimationType;
                    animationParams.inAnimationType = 0;
                    animationParams.startTime = 0L;
                }

                if (!referenceClip.hasAnyEffect() && !referenceClip.hasAnyOutEffect()) {
                    animationParams.startTime = 0L;
                    animationParams.duration = 0L;
                    animationParams.inAnimationType = 0;
                    animationParams.outAnimationType = 0;
                }
            }
        }
    }

    // Moves the add button item to the end of the list.
    private void addAddButton(List<MediaItem2> items) {
        // A null list is left alone.
        if (items == null) return;

        MediaItem2 addButton = new ImageItem();
        addButton.setIconResId(R.drawable.iw);
        // For an empty list the placeholder becomes the only item, and the method returns before
        // touching dragCallback.
        if (items.isEmpty()) {
            items.add(addButton);
            updateProBanner();
            return;
        }

        int oldIndex = -1;

        // Finds the first item whose type is not 0, taken here as the old placeholder. Example:
        // after B is appended, [A,+,B] has + at index 1; it is removed and a fresh one appended,
        // giving [A,B,+].
        for (int i = 0; i < items.size(); i++) {
            MediaItem2 item = items.get(i);
            if (item != null && item.getItemType() != 0) {
                oldIndex = i;
                break;
            }
        }

        if (oldIndex != -1) {
            items.remove(oldIndex);
        }

        items.add(addButton);
        updateProBanner();

        // Points the drag helper at the last index, the new placeholder: [A,B,+] gives 2. This
        // path relies on dragCallback having been created by onItemsSelected.
        dragCallback.setSelectedPosition(
                selectedItems != null && !selectedItems.isEmpty()
                        ? selectedItems.size() - 1
                        : -1
        );
    }

    /**
     * Called once permission is confirmed. It first adds the child fragment, then adopts the
     * child's item list and builds a horizontal adapter only if no list has been adopted yet, so a
     * later call keeps the existing list and adapter.
     */
    private void setupSelectedList() {
        showSelectionFragment();
        if (selectionFragment != null) {
            if (selectionFragment instanceof VideoSelectionFragment) {
                List<MediaItem2> items = ((VideoSelectionFragment) selectionFragment).getMediaItems();
                if (items != null && selectedItems == null) {
                    selectedItems = items;
                    // Horizontal layout plus the linear decoration is the collapsed strip; onClick
                    // switches to a 4-column grid when ivFull is checked.
                    selectedRecyclerView.setLayoutManager(new LinearLayoutManager(InstashotApplication.getAppContext(), RecyclerView.HORIZONTAL, false));
                    selectedRecyclerView.removeItemDecoration(gridItemDecoration);
                    selectedRecyclerView.removeItemDecoration(linearItemDecoration);
                    selectedRecyclerView.addItemDecoration(linearItemDecoration);
                    selectedAdapter = new EditableMediaAdapter(selectedItems, getActivity(), this, itemSpacing, this, this);
                    selectedRecyclerView.setAdapter(selectedAdapter);
                }
            }
        }
        updateSelectedCount();
    }

    /**
     * Toast text used when the gallery returns without data: requests 5 and 13 share R.string.nu,
     * request 7 uses R.string.ny, and any other code yields an empty string.
     */
    private String getRequestMessage(int requestCode) {
        String message = "";
        switch (requestCode) {
            case 5:
                message = context.getResources().getString(R.string.nu);
                break;
            case 7:
                message = context.getResources().getString(R.string.ny);
                break;
            case 13:
                message = context.getResources().getString(R.string.nu);
                break;
        }
        return message;
    }

    /**
     * With permission already held the list is built at once; otherwise the rationale dialog is
     * shown, and either of its buttons requests the same permissions under code 1001, handled in
     * onPermissionsGranted and onPermissionsDenied.
     */
    @PermissionRequest(1001)
    private void checkStoragePermission() {
        if (hasStoragePermissions()) {
            setupSelectedList();
        } else {
            showPermissionDialog(storagePermissions);
            AppLog.error(TAG, StringDecoder.decode("", ""));
        }
    }

    /**
     * From API 34 on, holding the single permission checked first is enough; otherwise, and on
     * older versions, every entry of storagePermissions must be granted.
     */
    private boolean hasStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            if (PermissionUtils.hasPermissions(context, StringDecoder.decode("", ""))) {
                return true;
            }
            return PermissionUtils.hasPermissions(context, storagePermissions);
        } else {
            return PermissionUtils.hasPermissions(context, storagePermissions);
        }
    }

    /**
     * The selection counts as non-empty only if some item has a non-empty path, so a list holding
     * nothing but a path-less placeholder counts as empty.
     */
    private void updateSelectionState() {
        boolean hasSelection;
        if (selectedItems != null && !selectedItems.isEmpty()) {
            hasSelection = false;
            for (MediaItem2 item : selectedItems) {
                if (!TextUtils.isEmpty(item.getPath())) {
                    hasSelection = true;
                    break;
                }
            }
        } else {
            hasSelection = false;
        }

        // The press controls need a real selection and must not be disabled by the arguments; the
        // apply button needs only the selection.
        boolean canShowPress = hasSelection && !presenter.isPressDisabled(getArguments());

        mApplySelectVideoButton.setEnabled(hasSelection);
        pressInfo.setVisibility(canShowPress ? View.VISIBLE : View.INVISIBLE);
        ViewUtils.setVisibleOrGone(tvDuration, canShowPress);

        ivFull.setVisibility(canShowPress ? View.VISIBLE : View.INVISIBLE);

        // When the press controls go away while the grid is open, the grid is closed through
        // onClick. onClick returns early while the progress bar or loading view shows, so the grid
        // stays open in that case.
        if (!canShowPress && ivFull.isChecked()) {
            onClick(ivFull);
        }
    }

    /**
     * Must run after initViewModel and before any directory display; it restores the folder, wires
     * the arrow animation and limits the title to the width GridSizeUtils allows.
     */
    private void initDirectoryView(Bundle savedInstanceState) {
        currentDirectory = restoreDirectory(savedInstanceState);
        mDirectoryLayout.setOnExpandListener(this::onDirectoryExpandChanged);
        mDirectoryTextView.setMaxWidth(GridSizeUtils.getAvailableWidth(context));
        mDirectoryTextView.setText(presenter.getDirectoryDisplayName(currentDirectory));
    }

    /**
     * Saved state wins; the presenter's default folder is used both when there is no saved state
     * and when the saved key is missing.
     */
    private String restoreDirectory(Bundle savedInstanceState) {
        return savedInstanceState != null
                ? savedInstanceState.getString(StringDecoder.decode("", ""), presenter.getDefaultDirectory())
                : presenter.getDefaultDirectory();
    }

    /**
     * Saved state takes priority; the argument flag is only consulted on a fresh start.
     */
    private int restoreSelectedIndex(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            return savedInstanceState.getInt(StringDecoder.decode("", ""), 0);
        } else {
            if (getArguments() != null && getArguments().getBoolean(StringDecoder.decode("", ""))) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Argument readers: each returns its default when there are no arguments. This one defaults to
     * false, isAutoSelectEnabled to true, and getLongArgument to 0.
     */
    private boolean readFromEditorArg() {
        return getArguments() != null && getArguments().getBoolean(StringDecoder.decode("", ""), false);
    }

    private boolean isAutoSelectEnabled() {
        return getArguments() == null || getArguments().getBoolean(StringDecoder.decode("", ""), true);
    }

    private long getLongArgument() {
        return getArguments() != null ? getArguments().getLong(StringDecoder.decode("", ""), 0L) : 0L;
    }

    /**
     * A VideoCutSectionFragment that is already active, such as one the fragment manager restored,
     * gets the same refresh callback that showCutSection attaches to new ones.
     */
    private void bindCutSectionCallback() {
        Fragment fragment = FragmentUtils.findActiveFragment(activity, VideoCutSectionFragment.class);
        if (fragment instanceof VideoCutSectionFragment) {
            ((VideoCutSectionFragment) fragment).setOnFinishCallback(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) {
                    presenter.refreshPlayback(true);
                }
            });
        }
    }

    /**
     * Most views route to onClick; the "more" and "delete all" views go through ClickThrottle so
     * rapid repeat taps are dropped.
     */
    private void setupClickListeners() {
        mWallBackImageView.setOnClickListener(this);
        mApplySelectVideoButton.setOnClickListener(this);
        mSelectDirectoryLayout.setOnClickListener(this);
        proBannerBtn.setOnClickListener(this);
        ivFull.setOnClickListener(this);
        ClickThrottle.throttleClicks(mMoreWallImageView).subscribe(this::onMoreWallClick);
        ClickThrottle.throttleClicks(deleteAll).subscribe(this::onDeleteAllClick);

        // The interstitial is shown only outside the editor flow and when the purchased flag is
        // not in the arguments.
        if (!isFromEditor && !isPurchasedArg()) {
            AdHelper.showInterstitial(getActivity(), true, null);
        }
    }

    /**
     * Runs on an io thread from onSaveAction. Copies clip 0 from ClipManager into an
     * AudioLoopEvent for VideoEditActivity, reapplies clip effects, and returns TRUE on every
     * path, including when no clip 0 exists.
     */
    private Boolean addFirstClipToEditor() {
        CopiedClip copiedClip = ClipManager.getInstance(context).getClip(0);
        if (copiedClip != null) {
            VideoClip videoClip = new VideoClip(copiedClip);
            ((VideoEditActivity) activity).onEvent(new AudioLoopEvent(0, new CopiedClip(copiedClip), false));
        }
        EffectDataManager.getInstance(context).applyClipEffects(false);
        return Boolean.TRUE;
    }

    /**
     * Error consumer for the delayed save chain; supplying it keeps an error from reaching
     * RxJava's global handler as an unhandled error.
     */
    private static void onSaveError(Throwable error) {
    }

    /**
     * The overlay controller is built on the first call and reused afterwards; each show logs one
     * event.
     */
    private void showGuideTip(View anchor) {
        if (guideTip == null) {
            guideTip = new LottieOverlayController(activity, anchor);
        }
        guideTip.showView();
        AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    }

    /**
     * Closes a ConfirmDialog already on the activity, such as one restored after recreation,
     * before this screen decides whether to show its own. dismissAllowingStateLoss lets this work
     * after state has been saved, and any failure is only logged.
     */
    private void dismissPermissionFragment() {
        Fragment fragment = FragmentUtils.findActiveFragment(activity, ConfirmDialog.class);
        try {
            if (fragment instanceof ConfirmDialog) {
                ((ConfirmDialog) fragment).dismissAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.errorWithStack(TAG, StringDecoder.decode("", ""), e);
        }
    }

    /**
     * Limit is 200 items. The banner is hidden for the purchased flag and for pro users. Otherwise
     * it shows when existingCount already exceeds 200 or when the selection, minus the
     * placeholder, exceeds the remaining room. Example: existing 150 leaves 50; a list of 52 (51
     * real) shows the banner, a list of 51 (50 real) hides it.
     */
    private void updateProBanner() {
        if (isPurchasedArg()) {
            ViewUtils.setVisibleOrGone(proBanner, false);
        } else if (!isProUser) {
            int selectedCount = selectedItems != null ? selectedItems.size() - 1 : 0;
            if (existingCount > 200) {
                ViewUtils.setVisibleOrGone(proBanner, true);
                AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            } else if (selectedCount > (200 - existingCount)) {
                ViewUtils.setVisibleOrGone(proBanner, true);
                AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            } else {
                ViewUtils.setVisibleOrGone(proBanner, false);
            }
        } else {
            ViewUtils.setVisibleOrGone(proBanner, false);
        }
    }

    /**
     * True only on API 34 and later when the single permission is held but the full set is not;
     * this controls the selectMoreView prompt.
     */
    private boolean hasPartialMediaAccess() {
        boolean hasMediaImages = PermissionUtils.hasPermissions(context, StringDecoder.decode("", ""));
        boolean hasReadExternal = PermissionUtils.hasPermissions(context, storagePermissions);
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && hasMediaImages && !hasReadExternal;
    }

    /**
     * Starts VideoEditActivity with the mode and position the presenter derives from the
     * arguments, then finishes the host activity so Back does not return to this picker. Errors
     * are logged and the screen stays.
     */
    @Override
    public void openEditor() {
        if (getActivity() == null) {
            return;
        }
        try {
            showLoading(false);
            Intent intent = new Intent(getActivity(), VideoEditActivity.class);
            intent.putExtra(StringDecoder.decode("", ""), true);
            intent.putExtra(StringDecoder.decode("", ""), isPurchasedArg());
            intent.putExtra(StringDecoder.decode("", ""), presenter.isEditorMode());
            intent.putExtra(StringDecoder.decode("", ""), presenter.getInitialPosition(getArguments()));
            startActivity(intent);
            getActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.errorWithStack(TAG, StringDecoder.decode("", ""), e);
        }
    }

    /**
     * Passes along all of this fragment's arguments with two flags overridden and the existing
     * count added. The child is added to R.id.ajf, not replaced, and commitAllowingStateLoss lets
     * this run after state has been saved.
     */
    private void showSelectionFragment() {
        Bundle args = BundleBuilder.create().putAll(getArguments())
                .putBoolean(StringDecoder.decode("", ""), false).putBoolean(StringDecoder.decode("", ""), isFromEditor).putInt(StringDecoder.decode("", ""), presenter.getExistingCount(getArguments())).getBundle();
        selectionFragment = Fragment.instantiate(context, VideoSelectionFragment.class.getName(), args);
        getChildFragmentManager().beginTransaction().add(R.id.ajf, selectionFragment, VideoSelectionFragment.class.getName()).commitAllowingStateLoss();
    }

    /**
     * Count excludes the placeholder: [A,B,C,+] gives 3, shown with a duration of 3 times the
     * configured image clip duration. With 0 items the default text returns and tvDuration keeps
     * its old value.
     */
    private void updateSelectedCount() {
        int totalLength = selectedItems != null && !selectedItems.isEmpty() ? selectedItems.size() - 1 : 0;
        if (totalLength > 0) {
            tvSelectPhoto.setText(getResources().getString(R.string.si, totalLength));
            tvDuration.setText(TimeUtils.formatDuration(PreferenceHelper.getImageClipDuration() * totalLength));
            return;
        }
        tvSelectPhoto.setText(getResources().getString(R.string.sg));
    }

    /**
     * Releases the presenter's media first. Outside the editor it may show an interstitial and,
     * when opened from MainActivity in editor mode, a promo for the template index the presenter
     * finds (skipped when that index is -1). It does not close the screen itself.
     */
    private void onLeaveSelection() {
        presenter.releaseMedia();
        if (!isFromEditor) {
            if (!isPurchasedArg()) {
                AdHelper.showInterstitial(getActivity(), true, null);
            }
            AppLogger.sendMessage(StringDecoder.decode("", ""));
            if (activity instanceof MainActivity && presenter.isEditorMode()) {
                int referenceIndex = presenter.findTemplateIndex(getArguments());
                if (referenceIndex != -1) {
                    PromoHelper.Companion.showPromo(true, activity, referenceIndex);
                }
            }
        } else {
            AppLogger.sendMessage(StringDecoder.decode("", ""));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f1;
    }

    /**
     * Unlike clearSelection, this unselects every item, tells the presenter, and goes through
     * refreshAfterItemAdded, which appends a fresh placeholder. The Pin event and the
     * selectMoreView update happen even when nothing was selected.
     */
    public void clearAllSelected() {
        if (selectedItems != null && !selectedItems.isEmpty()) {
            for (MediaItem2 item : selectedItems) {
                item.setSelected(false);
            }
            selectedItems.clear();
            presenter.clearAllItems();
            refreshAfterItemAdded(null);
        }
        eventBus.post(new Pin());
        ViewUtils.setVisibleOrGone(selectMoreView, hasPartialMediaAccess());
    }

    /**
     * Dialog code 4115 restarts playback refresh; every other code is ignored. onItemSelected
     * handles the same code the same way.
     */
    @Override
    public void onPositiveClick(int requestCode, Bundle bundle) {
        switch (requestCode) {
            case 4115:
                presenter.refreshPlayback(true);
                break;
            default:
                break;
        }
    }

    /**
     * Opens VideoPressFragment on the activity container with a back-stack entry; returning early
     * when one is already visible prevents stacked duplicates from repeated taps.
     */
    @Override
    public void showFolder(String folderPath, boolean deviceJpg, boolean scaleToFill) {
        if (FragmentChecks.hasVisibleFragment(activity, VideoPressFragment.class)) {
            return;
        }
        try {
            Bundle args = BundleBuilder.create().putParcelable(StringDecoder.decode("", ""), FileUtils.pathToUri(folderPath)).putLong(StringDecoder.decode("", ""), getLongArgument()).putBoolean(StringDecoder.decode("", ""), scaleToFill).putBoolean(StringDecoder.decode("", ""), deviceJpg).getBundle();
            activity.getSupportFragmentManager().beginTransaction().add(R.id.r9, Fragment.instantiate(context, VideoPressFragment.class.getName(), args), VideoPressFragment.class.getName()).addToBackStack(VideoPressFragment.class.getName()).commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    /**
     * Relays export progress onto the event bus for whichever screen shows it.
     */
    @Override
    public void onProgressUpdated(int type, int percent) {
        eventBus.post(new ProgressEvent(type, percent));
    }

    /**
     * Jumps the timeline directly, whereas seekToClip asks the seek bar to scroll smoothly; both
     * do nothing outside the editor flow, where the bar is null.
     */
    @Override
    public void seekTo(int clipIndex, long timeUs) {
        if (timelineSeekBar != null) {
            timelineSeekBar.seekToTime(clipIndex, timeUs);
        }
    }

    /**
     * Blocked while an import or press fragment is visible; otherwise VideoImportFragment opens
     * with the URI, request code, a style and the long argument.
     */
    @Override
    public void showImage(Uri imageUri, int requestCode, boolean deviceJpg) {
        if (FragmentChecks.hasVisibleFragment(activity, VideoImportFragment.class) || FragmentChecks.hasVisibleFragment(activity, VideoPressFragment.class)) {
            AppLog.error(TAG, StringDecoder.decode("", ""));
            return;
        }
        try {
            Bundle args = BundleBuilder.create().putParcelable(StringDecoder.decode("", ""), imageUri).putInt(StringDecoder.decode("", ""), requestCode).putInt(StringDecoder.decode("", ""), R.style.j5).putLong(StringDecoder.decode("", ""), getLongArgument()).getBundle();
            activity.getSupportFragmentManager().beginTransaction().add(R.id.r9, Fragment.instantiate(context, VideoImportFragment.class.getName(), args), VideoImportFragment.class.getName()).addToBackStack(VideoImportFragment.class.getName()).commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadThumbnail(MediaItem2 item, ImageView imageView, int spanCount, int position) {
        if (selectionFragment instanceof VideoSelectionFragment) {
            ((VideoSelectionFragment) selectionFragment).loadThumbnail(item, imageView, spanCount, position);
        }
    }

    /**
     * Only stores the folder, so it survives in onSaveInstanceState; the visible title is set by
     * navigateTo and initDirectoryView.
     */
    @Override
    public void showTitle(String title) {
        currentDirectory = title;
    }

    /**
     * The percentage is logged and then shown after the R.string.vo prefix.
     */
    @Override
    public void showThemeLoadingProgress(int progress) {
        String progressText = StringDecoder.decode("", "") + progress;
        GlLog.logMessage(progressText);
        tvThemeLoading.setText(context.getString(R.string.vo) + StringDecoder.decode("", "") + progress + StringDecoder.decode("", ""));
    }

    /**
     * Main-thread end of the delayed save path: block the editor, copy the reference transition
     * onto every clip, let the presenter sort the selection, pop this screen and hide the loading
     * overlay. applyReferenceClip needs referenceClip set.
     */
    private void onSaveFinished(Boolean aBoolean) {
        ((VideoEditActivity) activity).setBlocking(true);
        applyReferenceClip();
        presenter.sortItems(selectedItems);
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
        showLoading(false);
    }

    /**
     * Every path returns true, so the activity never handles Back itself while this fragment is
     * shown. Priority: loading overlays swallow it, then the guide tip is hidden, then the grid is
     * closed, then the directory list is collapsed, and only then is the screen left.
     */
    @Override
    public boolean onBackPressed() {
        if (themeLoadingView.getVisibility() == View.VISIBLE) {
            return true;
        } else if (isLoading()) {
            return true;
        } else if (guideTip != null && guideTip.hideIfVisible()) {
            return true;
        } else if (ivFull.isChecked()) {
            onClick(ivFull);
            return true;
        } else {
            if (mDirectoryLayout.getVisibility() == View.VISIBLE) {
                mDirectoryLayout.collapse();
            } else {
                onLeaveSelection();
            }
            return true;
        }
    }

    public boolean isPurchasedArg() {
        return getArguments() != null && getArguments().getBoolean(StringDecoder.decode("", ""), false);
    }

    /**
     * The listener is cleared first so the dialog can no longer call requestPermissions on this
     * fragment once its view is gone.
     */
    public void clearPermissionDialogAndDismiss() {
        if (permissionDialog != null) {
            permissionDialog.setListener(null);
            permissionDialog.dismiss();
        }
    }

    /**
     * The animation starts on every call, including when isLoading is false; only the overlay's
     * visibility follows the flag.
     */
    @Override
    public void showThemeLoading(boolean isLoading) {
        playLottie(themeLoadingAnimaiton, StringDecoder.decode("", ""), null);
        ViewUtils.setVisibleOrGone(themeLoadingView, isLoading);
    }

    @Override
    public boolean isActive() {
        return !isPaused;
    }

    @Override
    protected SlideshowEditPresenter createPresenter(ClipView view) {
        return new SlideshowEditPresenter(view);
    }

    /**
     * In pro-preview mode the dialog is skipped and playback refresh runs at once. Otherwise the
     * positive button compares limit with totalSize: limit 200 and total 199 leave 1, so it
     * refreshes; total 200 leaves 0 and the dialog just closes.
     */
    @Override
    public void showLimitDialog(int totalSize, List<ClipItem> validItems, int limit) {
        if (isProPreview()) {
            presenter.refreshPlayback(true);
        } else if (activity != null && !activity.isFinishing()) {
            showLoading(false);
            confirmDialog = new AdaptiveDialog.Builder(activity).setTitleVisible(false).setNegativeVisible(false).setMessage(String.format(context.getString(R.string.f8), totalSize)).setPositiveText(R.string.n_).setPositiveAction(new Runnable() {
                @Override
                public void run() {
                    int maxVideoDisplay = limit - totalSize;
                    if (maxVideoDisplay >= 1) {
                        presenter.refreshPlayback(true);
                    } else if (confirmDialog != null) {
                        confirmDialog.dismiss();
                    }
                }
            }).create();
            confirmDialog.show();
        }
    }

    @Override
    public void refresh() {
        mDirectoryLayout.collapse();
    }

    @Override
    public void onItemSelected(int itemId) {
        switch (itemId) {
            case 4115:
                presenter.refreshPlayback(true);
                break;
            default:
                break;
        }
    }

    /**
     * Public refresh of the strip and its labels; unlike refreshAfterItemAdded it leaves the
     * placeholder and the child fragment alone.
     */
    public void refreshSelectedList() {
        RecyclerView.Adapter adapter = selectedAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateSelectedCount();
        updateSelectionState();
    }

    /**
     * Posted 200 ms after onResume so thumbnails redraw once the screen is back.
     */
    private void refreshSelectedAdapter() {
        selectedAdapter.notifyDataSetChanged();
    }

    /**
     * A series of early exits: pro preview, the preference flag already off, no resize needed for
     * the item's size, or a non-image whose MIME type has the decoded prefix. When the dialog does
     * show, the flag is switched off afterwards, so later calls stop at the second check.
     */
    private void showVideoWarningDialog(MediaItem2 item) {
        if (isProPreview()) {
            return;
        }
        if (!AppPrefs.isKeyEnabled(context, StringDecoder.decode("", ""))) {
            return;
        }
        if (!MediaPathCache.INSTANCE.needsResize(context, item.getPath(), item.getWidth(), item.getHeight())) {
            return;
        }

        boolean isImage = FileUtils2.isFileType(item.getPath());
        if (item.getMimeType().startsWith(StringDecoder.decode("", "")) && !isImage) {
            return;
        }

        try {
            final String resolutionSuffix = AppUtils.getResolutionSuffix(context, isImage);

            if (activity == null || activity.isFinishing()) {
                return;
            }

            // Title and message change with isImage; both messages insert the resolution suffix
            // twice.
            new AdaptiveDialog.Builder(activity).setTitleVisible(false).setCustomLayout(R.layout.ej).setNegativeVisible(false).setMessageVisible(false).setViewCallback(new Consumer<View>() {
                @Override
                public void accept(View view) {
                    TextView titleView = view.findViewById(R.id.jv);
                    TextView msgView = view.findViewById(R.id.l7);
                    String formattedMsg;
                    if (isImage) {
                        titleView.setText(context.getString(R.string.i3));
                        formattedMsg = String.format(getString(R.string.i4), resolutionSuffix, resolutionSuffix);
                    } else {
                        titleView.setText(context.getString(R.string.vf));
                        formattedMsg = String.format(getString(R.string.vg), resolutionSuffix, resolutionSuffix);
                    }
                    msgView.setText(formattedMsg);
                }
            }).setPositiveText(R.string.n_).create().show();

            AppPrefs.disableFlag(context, StringDecoder.decode("", ""));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapter callback after the user removes an item. The button state is updated first for every
     * removal, but the rest runs only for items the presenter still treats as selectable:
     * placeholder moved to the end, count updated, item unselected, child told to redraw it, and
     * the item handed to presenter.addMediaItem.
     */
    @Override
    public void onItemRemoved(MediaItem2 removedItem) {
        updateSelectionState();
        if (!presenter.isItemSelectable(removedItem)) return;
        addAddButton(selectedItems);
        updateSelectedCount();
        if (removedItem.isSelected()) {
            removedItem.setSelected(false);
        }
        notifySelectionFragmentItem(0, removedItem);
        presenter.addMediaItem(removedItem);
    }

    /**
     * The notch height is stored for getSpanCount and added to topSelectView's top margin so the
     * header clears the cutout.
     */
    @Override
    public void onNotchInfo(NotchSupport.NotchInfo notchInfo) {
        super.onNotchInfo(notchInfo);
        windowInsets = notchInfo;
        NotchPadding.addTopMargin(topSelectView, notchInfo);
    }

    @Override
    public void onCancelExport() {
        presenter.refreshPlayback(false);
        AppLogger.sendDefault(StringDecoder.decode("", ""));
    }

    /**
     * True while the pro banner is on screen; the expanded grid then adds R.dimen.s2 to its target
     * height.
     */
    @Override
    public boolean isSelectionMode() {
        return proBanner != null && proBanner.getVisibility() == View.VISIBLE;
    }

    /**
     * Reacts only to the pro-status key. Becoming pro hides the banner and refreshes the editor;
     * losing pro status does not show it again here.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (TextUtils.equals(key, StringDecoder.decode("", ""))) {
            isProUser = PurchaseManager.isPro();
            if (isProUser) {
                ViewUtils.setVisibleOrGone(proBanner, false);

                if (activity instanceof VideoEditActivity) {
                    ((VideoEditActivity) activity).refreshEditor();
                }
            }
        }
    }

    /**
     * Acts only on API 34 and later. Rationale is taken as needed only when both permissions want
     * it. Without force and without rationale, which covers both a first request and a permanent
     * denial, the app's own settings dialog opens instead of the system prompt.
     */
    public void requestMediaPermissions(boolean force) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, StringDecoder.decode("", ""))
                    && ActivityCompat.shouldShowRequestPermissionRationale(activity, StringDecoder.decode("", ""));
            if (!force && !shouldShowRationale) {
                AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                FragmentUtils.showPermissionDialog(activity);
                return;
            }
            // Requested through the activity under code 1001, the same code onPermissionsGranted
            // checks.
            PermissionUtils.requestPermissions(activity, 1001, storagePermissions);
        }
    }

    public boolean isLoading() {
        return loadingView != null && loadingView.getVisibility() == View.VISIBLE;
    }

    public boolean isProPreview() {
        return getArguments() != null && getArguments().getBoolean(StringDecoder.decode("", ""), false);
    }

    /**
     * Called by the child when the user taps an item. It is ignored while an import fragment, the
     * progress bar or the loading view is showing. An item carrying a non-zero error code triggers
     * a forced permission request instead of being added.
     */
    @Override
    public void onItemsSelected(MediaItem2 selectedItem, List<MediaItem2> allItems) {
        if (FragmentChecks.hasVisibleFragment(activity, VideoImportFragment.class)) {
            AppLog.error(TAG, StringDecoder.decode("", ""));
            return;
        }
        if (mProgressBar.getVisibility() == View.VISIBLE) {
            return;
        }
        if (isLoading()) return;

        if (selectedItem.getErrorCode() != 0) {
            AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            requestMediaPermissions(true);
            return;
        }
        showVideoWarningDialog(selectedItem);
        // Java reads this as (allItems != null && selectedItems == null) ||
        // !selectedItems.equals(allItems): a new adapter and drag helper are built when no list
        // has been adopted yet or when the lists differ by List.equals. When the child passes back
        // the same list object, equals is true and the adapter is kept.
        if (allItems != null && selectedItems == null || !selectedItems.equals(allItems)) {
            selectedItems = allItems;
            selectedRecyclerView.setLayoutManager(new LinearLayoutManager(InstashotApplication.getAppContext(), RecyclerView.HORIZONTAL, false));
            selectedRecyclerView.removeItemDecoration(gridItemDecoration);
            selectedRecyclerView.removeItemDecoration(linearItemDecoration);
            selectedRecyclerView.addItemDecoration(linearItemDecoration);
            selectedAdapter = new EditableMediaAdapter(selectedItems, getActivity(), this, itemSpacing, this, this);
            selectedRecyclerView.setAdapter(selectedAdapter);
            dragCallback = new ReorderTouchCallback(selectedAdapter);
            new ItemTouchHelper(dragCallback).attachToRecyclerView(selectedRecyclerView);
        }

        // Items the presenter no longer treats as selectable are taken out of the strip;
        // selectable ones are added below.
        if (!presenter.isItemSelectable(selectedItem)) {
            if (selectedItems != null && selectedItems.remove(selectedItem)) {
                if (!(selectedItem instanceof ImageItem)) {
                    selectedItem.getMimeType().equals(StringDecoder.decode("", ""));
                }
            }
        } else {
            addAddButton(selectedItems);
            refreshAfterItemAdded(selectedItem);
            // Scrolls to the end once the strip holds more than 3 entries: 5 entries scroll to
            // index 4, the placeholder, keeping the new item and the add button visible.
            if (selectedAdapter != null && selectedAdapter.getItemCount() > 3) {
                selectedRecyclerView.scrollToPosition(selectedAdapter.getItemCount() - 1);
            }
            presenter.addMediaItem(selectedItem);
        }
    }

    /**
     * Handles the gallery requests started by openMediaPicker (5 and 7) and code 13. -1 is
     * Activity.RESULT_OK; anything else is only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.error(TAG, StringDecoder.decode("", "") + resultCode);
        if (getActivity() == null) {
            AppLog.error(TAG, StringDecoder.decode("", ""));
            return;
        }
        switch (requestCode) {
            case 5:
            case 7:
            case 13:
                if (resultCode != -1) {
                    AppLog.error(TAG, StringDecoder.decode("", ""));
                    return;
                } else if (data == null || data.getData() == null) {
                    AppToast.showTextSafeDuration(context, getRequestMessage(requestCode), Toast.LENGTH_SHORT);
                    AppLog.error(TAG, StringDecoder.decode("", ""));
                    return;
                } else {
                    Uri selectedUri = data.getData();
                    try {
                        // Flag 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION. If granting throws, the
                        // URI goes through AppUtils.normalizeUri, and a null result means no clip
                        // is added.
                        getActivity().grantUriPermission(context.getPackageName(), selectedUri, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        selectedUri = AppUtils.normalizeUri(selectedUri);
                    }
                    if (selectedUri != null) {
                        presenter.addClipFromUri(selectedUri);
                    }
                    return;
                }
            default:
                AppLog.error(TAG, StringDecoder.decode("", "") + requestCode);
                return;
        }
    }

    /**
     * Refreshes the count text after view state is restored, since restored views may hold stale
     * text.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        updateSelectedCount();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(StringDecoder.decode("", ""), currentDirectory);
    }

    /**
     * The strip is redrawn only if an adapter exists, that is once the permission flow has built
     * it.
     */
    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        if (selectedAdapter != null) {
            ThreadUtils.postDelayed(() -> refreshSelectedAdapter(), 200L);
        }
    }

    /**
     * Opens PhotoPreviewFragment unless one is already visible; a missing size is sent as 0 x 0.
     */
    @Override
    public void showSize(String path, boolean isVideo, Size size) {
        if (FragmentChecks.hasVisibleFragment(activity, PhotoPreviewFragment.class)) {
            return;
        }
        try {
            Bundle args = BundleBuilder.create().putInt(StringDecoder.decode("", ""), R.style.i2).putString(StringDecoder.decode("", ""), path).putBoolean(StringDecoder.decode("", ""), isVideo).putInt(StringDecoder.decode("", ""), size != null ? size.getWidth() : 0).putInt(StringDecoder.decode("", ""), size != null ? size.getHeight() : 0).getBundle();
            activity.getSupportFragmentManager().beginTransaction().add(R.id.r9, Fragment.instantiate(context, PhotoPreviewFragment.class.getName(), args), PhotoPreviewFragment.class.getName()).addToBackStack(PhotoPreviewFragment.class.getName()).commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens only when neither a cut-section nor a press fragment is visible, and both indicators
     * are hidden before it appears. When a pipeline fragment is visible, three of the flags are
     * false instead of true. The finish callback refreshes playback, and the custom animations
     * cover enter, exit, pop-enter and pop-exit.
     */
    @Override
    public void showCutSection(Uri uri, long durationUs) {
        if (!FragmentChecks.hasVisibleFragment(activity, VideoCutSectionFragment.class) && !FragmentChecks.hasVisibleFragment(activity, VideoPressFragment.class)) {
            boolean notInPipline = false;
            showProgress(false);
            showLoading(false);
            try {
                if (!FragmentChecks.hasVisibleFragment(activity, VideoPiplineFragment.class)) {
                    notInPipline = true;
                }
                Bundle args = BundleBuilder.create().putBoolean(StringDecoder.decode("", ""), true)
                        .putBoolean(StringDecoder.decode("", ""), true)
                        .putBoolean(StringDecoder.decode("", ""), notInPipline)
                        .putBoolean(StringDecoder.decode("", ""), notInPipline)
                        .putBoolean(StringDecoder.decode("", ""), notInPipline)
                        .putParcelable(StringDecoder.decode("", ""), uri)
                        .putLong(StringDecoder.decode("", ""), durationUs)
                        .putLong(StringDecoder.decode("", ""), getLongArgument()).getBundle();
                VideoCutSectionFragment fragment = (VideoCutSectionFragment) Fragment.instantiate(context,
                        VideoCutSectionFragment.class.getName(), args);
                fragment.setOnFinishCallback(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        presenter.refreshPlayback(true);
                    }
                });
                activity.getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.v, R.anim.w, R.anim.v, R.anim.w)
                        .add(R.id.r9, fragment, VideoCutSectionFragment.class.getName())
                        .addToBackStack(VideoCutSectionFragment.class.getName()).commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        AppLog.error(TAG, StringDecoder.decode("", ""));
    }

    /**
     * Uses hasFragment rather than hasVisibleFragment, so even a hidden save dialog already
     * attached stops a second one. Success refreshes playback without restarting; errors are
     * ignored.
     */
    @Override
    public void showSaveDialog() {
        AppLog.error(TAG, StringDecoder.decode("", ""));
        showProgress(false);
        showLoading(false);
        if (FragmentChecks.hasFragment(activity, VideoSaveClientFragment2.class)) return;
        try {
            VideoSaveClientFragment2 fragment = (VideoSaveClientFragment2) Fragment.instantiate(activity, VideoSaveClientFragment2.class.getName());
            fragment.setOnSuccess(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) {
                    presenter.refreshPlayback(false);
                }
            });
            fragment.setOnError(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) {
                }
            });
            fragment.show(activity.getSupportFragmentManager(), VideoSaveClientFragment2.class.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two ways out after saving. With the flag set inside the editor, addFirstClipToEditor runs on
     * an io thread as soon as it is subscribed; delay then holds its result for 500 ms before
     * observeOn passes it to onSaveFinished on the main thread. Otherwise the editor is told to
     * skip restore, the selection is sorted and this screen is popped at once.
     */
    @Override
    public void onSaveAction(boolean shouldAddFirstClip) {
        try {
            if (shouldAddFirstClip && activity instanceof VideoEditActivity) {
                io.reactivex.Observable.fromCallable(() -> addFirstClipToEditor()).delay(500L, TimeUnit.MILLISECONDS).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(result -> onSaveFinished(result), throwable -> onSaveError(throwable));
            } else {
                if (activity instanceof VideoEditActivity) {
                    ((VideoEditActivity) activity).skipRestore = true;
                }
                presenter.sortItems(selectedItems);
                if (getActivity() != null) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                showLoading(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.errorWithStack(TAG, StringDecoder.decode("", ""), e);
        }
    }

    /**
     * Order matters: the stale dialog is closed before deciding on a new one, and arguments are
     * read before findTimelineViews and setupClickListeners use isFromEditor. The spacing and
     * decorations are built before checkStoragePermission, which may call setupSelectedList and
     * install them right away.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppLogger.sendWithPrefix(StringDecoder.decode("", ""));

        bindCutSectionCallback();
        dismissPermissionFragment();
        autoSelectEnabled = isAutoSelectEnabled();
        selectedIndex = restoreSelectedIndex(savedInstanceState);
        isFromEditor = readFromEditorArg();

        if (!isFromEditor) {
            AppLogger.logWithSuffix(StringDecoder.decode("", ""));
            AppLogger.logDebug(StringDecoder.decode("", ""));
        }

        PrefsHelper.registerPrefListener(this);
        findTimelineViews();
        initViewModel();
        initDirectoryView(savedInstanceState);
        setupClickListeners();
        isProUser = PurchaseManager.isPro();
        existingCount = presenter.getExistingCount(getArguments());
        itemSpacing = DensityUtils.dpToPx(context, 16.0f);
        // Linear strip gap is itemSpacing with half of it as the second value; 16dp at density 2
        // gives 32 and 16 px.
        linearItemDecoration = new ItemSpacingDecoration(context, itemSpacing, (int) (itemSpacing / 2.0f));
        // 4 columns, matching the GridLayoutManager(4) used when the grid is opened.
        gridItemDecoration = new GridSpacingDecoration(4, itemSpacing, true, true, context);
        checkStoragePermission();
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(fragmentCallback, false);

        // The bottom panel and apply button are hidden in pro preview and when the arguments
        // disable the press step.
        boolean showPro = !isProPreview() && !presenter.isPressDisabled(getArguments());
        ViewUtils.setVisibleOrGone(selectGroup, showPro);
        ViewUtils.setVisibleOrGone(mApplySelectVideoButton, showPro);
        selectGroup.setOnTouchListener((view1, motionEvent) -> consumeTouch(view1, motionEvent));
        // Shows the same 200-item limit that updateProBanner enforces.
        maxCount.setText(getString(R.string.l6, 200));

        VideoClip2 clip = TimelineManager.getInstance(context).getClip(0);
        if (clip != null) {
            referenceClip = clip.getTransitionInfo();
        }

        tvAllAccess.setOnClickListener(this);
        ViewUtils.setVisibleOrGone(selectMoreView, hasPartialMediaAccess());
        String event;
        String eventValueData;
        String eventValueKey;
        // Only the event name depends on whether the presenter sees batch mode in the arguments;
        // one event is sent either way.
        if (!presenter.isBatchMode(getArguments())) {
            event = StringDecoder.decode("", "");
            eventValueData = "";
            eventValueKey = "";
        } else {
            event = StringDecoder.decode("", "");
            eventValueData = "";
            eventValueKey = "";
        }
        AppLogger.sendEvent(event, StringDecoder.decode(eventValueData, eventValueKey));
        updateProBanner();

        // Shows the guide tip and sets MainActivity page state (5, 8) for the purchased flag
        // outside the editor; onDestroyView puts the state back to (5, 0).
        if (isPurchasedArg() && !readFromEditorArg()) {
            showGuideTip(view);
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).setPageState(5, 8);
            }
        }
    }

    /**
     * Per-frame update: sets selectGroup's height to the animated value. The first frame within
     * the threshold of the target changes the apply button's elevation once, guarded by the
     * AtomicBoolean. Example: target 600 px and threshold 20 px; a frame at 585 deviates by 15 and
     * triggers it. With isExpanding false the top mask is shown as well.
     */
    private void onExpandAnimationUpdate(final int defaultVal, final boolean isExpanding, final AtomicBoolean notYetChangedCornerstone, final int appearScaleThres, final ValueAnimator valueAnimator) {
        int lastValue = (Integer) valueAnimator.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = selectGroup.getLayoutParams();
        layoutParams.height = lastValue;
        selectGroup.setLayoutParams(layoutParams);
        int deviation = Math.abs(lastValue - defaultVal);
        if (isExpanding) {
            if (!notYetChangedCornerstone.get() && deviation < appearScaleThres) {
                notYetChangedCornerstone.set(true);
                mApplySelectVideoButton.setElevation(DensityUtils.dpToPx(context, 8.0f));
            }
        } else if (!notYetChangedCornerstone.get() && deviation < appearScaleThres) {
            notYetChangedCornerstone.set(true);
            mApplySelectVideoButton.setElevation(DensityUtils.dpToPx(context, 9.0f));
            ViewUtils.setVisibleOrGone(topMaskView, true);
        }
    }

    /**
     * Ignored while the progress bar or the loading view is visible; this also holds for the
     * programmatic calls from onBackPressed, updateSelectionState and the Marker event.
     */
    @Override
    public void onClick(View v) {
        if (mProgressBar.getVisibility() == View.VISIBLE) {
            return;
        }
        if (isLoading()) {
            return;
        }

        String eventKey;
        String eventValue;

        switch (v.getId()) {
            case R.id.vu:
                // Without an adapter the selection list is not set up yet, so there is nothing to
                // resize.
                if (selectedAdapter == null) {
                    return;
                }

                // Closing the grid: shrink back to the recorded height, hide the mask and return
                // to the horizontal strip with 16dp bottom padding.
                if (ivFull.isChecked()) {
                    ivFull.setChecked(false);
                    animateGroupHeight(true, selectGroup.getHeight(), expandedGroupHeight);
                    ViewUtils.setVisibleOrGone(topMaskView, false);
                    selectedRecyclerView.setLayoutManager(new LinearLayoutManager(InstashotApplication.getAppContext(), RecyclerView.HORIZONTAL, false));
                    selectedRecyclerView.removeItemDecoration(gridItemDecoration);
                    selectedRecyclerView.removeItemDecoration(linearItemDecoration);
                    selectedRecyclerView.addItemDecoration(linearItemDecoration);
                    selectedRecyclerView.setPadding(0, 0, 0, DensityUtils.dpToPx(context, 16.0f));
                    selectedAdapter.setInsertMode(false);
                    return;
                }

                // Opening the grid: record the strip height once, then target viewHolder's height
                // plus R.dimen.s2 while the pro banner shows, plus selectMoreView and 12dp when
                // that is visible. Example: 1200 px holder, no banner, visible 80 px prompt, 12dp
                // = 24 px gives 1304.
                ivFull.setChecked(true);
                if (expandedGroupHeight == 0) {
                    expandedGroupHeight = selectGroup.getHeight();
                }
                int safeAreaHeight = isSelectionMode() ? (int) (viewHolder.getHeight() + context.getResources().getDimension(R.dimen.s2)) : (int) (viewHolder.getHeight() + 0.0F);
                int targetHeight = safeAreaHeight;

                if (selectMoreView != null && selectMoreView.getVisibility() == View.VISIBLE) {
                    targetHeight = safeAreaHeight + (selectMoreView.getHeight() + DensityUtils.dpToPx(context, 12.0f));
                }

                animateGroupHeight(false, expandedGroupHeight, targetHeight);
                selectedRecyclerView.setLayoutManager(new GridLayoutManager(InstashotApplication.getAppContext(), 4));
                selectedRecyclerView.removeItemDecoration(gridItemDecoration);
                selectedRecyclerView.removeItemDecoration(linearItemDecoration);
                selectedRecyclerView.addItemDecoration(gridItemDecoration);
                // 55dp bottom padding in the grid, against 16dp in the strip.
                selectedRecyclerView.setPadding(0, 0, 0, DensityUtils.dpToPx(context, 55.0f));
                selectedAdapter.setInsertMode(true);

                eventKey = StringDecoder.decode("", "");
                eventValue = StringDecoder.decode("", "");
                break;

            case R.id.ag7:
                if (ivFull.isChecked()) {
                    return;
                }

                requestMediaPermissions(false);

                eventKey = StringDecoder.decode("", "");
                eventValue = StringDecoder.decode("", "");
                break;

            // Apply button. If the pro banner is showing, the tap is turned into a tap on the
            // banner button, which opens the upgrade screen instead of continuing.
            case R.id.d3:
                if (isFromEditor) {
                    AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    AppLogger.sendMessage(StringDecoder.decode("", ""));
                } else {
                    AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    AppLogger.sendMessage(StringDecoder.decode("", ""));
                    AppLogger.logWithSuffix(StringDecoder.decode("", ""));
                    AppLogger.logDebug(StringDecoder.decode("", ""));
                }
                if (isPurchasedArg()) {
                    AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                }
                if (proBanner != null && proBanner.getVisibility() == View.VISIBLE) {
                    onClick(proBannerBtn);
                    return;
                }
                ServerData serverData = presenter.getServerData();
                // In editor mode the presenter's server data is cached on first use and the cached
                // copy used afterwards; otherwise playback refresh runs without restarting.
                if (presenter.isEditorMode()) {
                    if (!presenter.hasCachedData(serverData)) {
                        presenter.cacheData(serverData);
                    } else {
                        presenter.useCachedData(serverData);
                    }
                    return;
                }
                presenter.refreshPlayback(false);
                return;

            // Sets AppLogger.scheduleMode to 5 for non-pro users, then opens one of the two pro
            // screens depending on whether the tutorial was already shown.
            case R.id.a4d:
                if (!isProUser) {
                    AppLogger.scheduleMode = 5;
                }

                startActivity(new Intent(activity, PrefsSettings.isTutorialShown() ? ProBActivity.class : ProActivity.class).putExtra(StringDecoder.decode("", ""), 1));
                return;

            case R.id.akg:
                onLeaveSelection();
                return;

            case R.id.a9d:
                mDirectoryLayout.toggle();
                AppLog.error(TAG, StringDecoder.decode("", ""));
                return;

            default:
                return;
        }

        // Only the grid toggle and the "all access" branches reach this shared event; every other
        // branch returns earlier.
        AppLogger.sendEvent(eventKey, eventValue);
    }

    /**
     * ValueAnimator with its default duration. A fresh AtomicBoolean per animation lets the
     * one-time elevation change run once per open or close, and the 10dp threshold decides how
     * close to the target that happens.
     */
    private void animateGroupHeight(boolean isExpand, int from, int to) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        int threshold = DensityUtils.dpToPx(context, 10.0f);
        AtomicBoolean applied = new AtomicBoolean(false);
        animator.addUpdateListener(animation -> onExpandAnimationUpdate(to, isExpand, applied, threshold, animation));
        animator.start();
    }

    /**
     * Both buttons lead to the same system request under code 1001, each guarded by
     * isFragmentReady so a dialog answered after the fragment left does not request anything. A
     * null dialog, when one is already visible or was shown before, means nothing happens.
     */
    private void showPermissionDialog(String[] pers) {
        ConfirmDialog permissionDialog = createPermissionDialog();
        this.permissionDialog = permissionDialog;
        if (permissionDialog != null) {
            permissionDialog.setListener(
                    new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onCancelled() {
                            if (!isFragmentReady()) {
                                return;
                            }
                            requestPermissions(pers, 1001);
                        }

                        @Override
                        public void onConfirmed() {
                            if (!isFragmentReady()) {
                                return;
                            }
                            requestPermissions(pers, 1001);
                        }
                    });
        }
    }

    /**
     * Returns null while any ConfirmDialog is visible or once this fragment has shown one, keeping
     * the rationale to a single appearance.
     */
    private ConfirmDialog createPermissionDialog() {
        if (FragmentChecks.hasVisibleFragment(activity, ConfirmDialog.class)) {
            return null;
        }
        if (permissionRequested) {
            return null;
        }

        this.permissionRequested = true;
        return FragmentUtils.showDialog(activity);
    }

    /**
     * Not permanently denied: offer the one-time rationale again, where only confirming
     * re-requests the denied permissions. Permanently denied: for codes other than 10011 and
     * without partial media access, open the app's settings dialog instead.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        if (!PermissionUtils.hasPermanentlyDenied(getActivity(), perms)) {
            ConfirmDialog dialog = createPermissionDialog();
            permissionDialog = dialog;
            if (dialog != null) {
                dialog.setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onCancelled() {
                    }

                    @Override
                    public void onConfirmed() {
                        requestPermissions(perms.toArray(new String[0]), 1001);
                    }
                });
            }
        } else if (requestCode != 10011 && !hasPartialMediaAccess()) {
            AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            FragmentUtils.showPermissionDialog(activity);
        }

        AppLog.error(TAG, StringDecoder.decode("", ""));
    }

    /**
     * Only code 1001 builds the list; the partial-access prompt is re-evaluated because the grant
     * may be the limited one.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        if (requestCode == 1001) {
            setupSelectedList();
            ViewUtils.setVisibleOrGone(selectMoreView, hasPartialMediaAccess());
        }
    }

    @Override
    public DirectoryListLayout getDirectoryList() {
        return mDirectoryLayout;
    }

    @Override
    public String getCurrentPath() {
        return currentDirectory;
    }

    /**
     * Only the visible title changes; currentDirectory is left as it was.
     */
    @Override
    public void navigateTo(String path) {
        mDirectoryTextView.setText(path);
    }

    @Override
    public void onLayoutChanged(boolean showBanner, int orientation, int bannerSize) {
        updateSelectionState();
    }

    /**
     * Drag-reorder callback: the child redraws page 0 so its selection markers match, and the
     * presenter applies the move to its own order.
     */
    @Override
    public void onItemMoved(boolean isUp, int fromIndex, int toIndex) {
        notifySelectionFragment(0);
        presenter.applyMediaAdjustment(isUp, fromIndex, toIndex);
    }

    /**
     * Undoes what onViewCreated set up: dialog listener, fragment callbacks, preference listener,
     * running animations and the MainActivity page state; it also switches AppLogger.enabled off.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearPermissionDialogAndDismiss();
        AppLogger.enabled = false;
        activity.getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(fragmentCallback);
        PrefsHelper.unregisterPrefListener(this);
        if (loadingAnim != null) {
            loadingAnim.cancelAnimation();
        }
        if (themeLoadingAnimaiton != null) {
            themeLoadingAnimaiton.cancelAnimation();
        }

        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setPageState(5, 0);
        }
    }

    @Override
    public void showProgress(boolean show) {
        // The visibility is written only when it changes, so repeated calls with the same flag do
        // not touch the view.
        int visibility = show ? View.VISIBLE : View.GONE;
        if (visibility != mProgressBar.getVisibility()) {
            mProgressBar.setVisibility(visibility);
        }
    }

    /**
     * Hiding only changes visibility; the animation keeps running until the view detaches or
     * onDestroyView cancels it.
     */
    @Override
    public void showLoading(boolean isLoading) {
        ViewUtils.setVisibleOrGone(loadingView, isLoading);
        if (isLoading) {
            if (loadingAnim != null) {
                playLottie(loadingAnim, StringDecoder.decode("", ""), null);
            }
        }
    }

    /**
     * Plays the asset on an endless loop (-1) and restarts it when the view reattaches, cancelling
     * it on detach. Any Throwable while loading hides the view instead of failing the caller.
     */
    public void playLottie(SafeLottieAnimationView view, String assetName, String folderName) {
        try {
            view.setImageAssetsFolder(folderName);
            view.setAnimation(assetName);
            view.setRepeatCount(-1);
            view.playAnimation();
            view.addOnAttachStateChangeListener(new EmptyAttachListener() {
                @Override
                public void onViewAttachedToWindow(View attachedView) {
                    view.playAnimation();
                }

                @Override
                public void onViewDetachedFromWindow(View attachedView) {
                    view.cancelAnimation();
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            view.setVisibility(View.GONE);
        }
    }

    /**
     * A Marker event acts exactly like tapping the apply button, including onClick's loading
     * guards.
     */
    @Subscribe
    public void onEvent(Marker update) {
        onClick(mApplySelectVideoButton);
    }

    /**
     * Lets the presenter resume work that was waiting on a load once a RefreshEvent arrives.
     */
    @Subscribe
    public void onEvent(RefreshEvent event) {
        presenter.resumeAfterLoad();
    }

    /**
     * Smooth variant of seekTo; it does nothing when the seek bar was not found.
     */
    @Override
    public void seekToClip(int clipIndex, long timeUs) {
        if (timelineSeekBar != null) {
            timelineSeekBar.seekToTimeSmooth(clipIndex, timeUs);
        }
    }
}
