/*
 * Lists saved videos in a RecyclerView and drives the per-item actions (open, share, details,
 * rename, delete) and a multi-select mode, with the file work handed to MediaSharePresenter.
 * Tapping a row's child with id a03 stores that row's adapter position as the tag of the floating
 * mDraftEditLayout, placed beside the tapped view. Each action handler reads the tag back, acts on
 * that item and fades the layout out. Long presenter tasks report through DeleteDraftCallback,
 * OpenDraftCallback and RenameDraftCallback, which toggle the progress bar, and many handlers
 * ignore input while isLoading is true. Selection changes are pushed to a parent ProjectFragment
 * when one exists.
 */
package com.torsavia.slideshow.edit;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cn.dreamtobe.kpswitch.util.KeyboardUtil;

import com.jalralin.instashot.FeatureToggle;
import com.jalralin.instashot.MainActivity;
import com.jalralin.instashot.fragment.common.BaseMvpFragment;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torsavia.slideshow.edit.adapter.VideoListAapter;
import com.torsavia.slideshow.utils.share.SceneShareActivity;
import com.torsavia.slideshow.utils.share.ShareBottomSheetFragment;

import app.util.DeviceUtils;
import app.util.DensityUtils;
import app.util.TextUtil;
import app.util.ThreadUtils;

import app.util2.AppToast;
import app.util3.AppUtils;
import app.util2.ClickThrottle;
import app.util2.EventBusHelper;
import app.util2.ViewUtils;

import app.gallery.ThumbnailLoader;

import app.model.Label;
import app.model.Layer;
import app.model.Title;

import app.editor.presenter.MediaSharePresenter;

import app.export.AppState;

import app.image.GlLog;

import app.log.AppLogger;

import app.ui3.FeedbackDialog;
import app.ui3.ShownPromptDialog;

import app.ui4.FragmentChecks;
import app.util.FragmentRevealUtils;

import org.greenrobot.eventbus.Subscribe;

import geometry.IntSize;

import model.MediaItem2;
import model.VideoItem;

import java.util.List;

import views.VideoListView;

import android.animation.AnimatorListenerAdapter;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

public class VideoListFragment extends BaseMvpFragment<VideoListView, MediaSharePresenter> implements VideoListView, ThumbnailLoader {
    @BindView(R.id.l0)
    ViewGroup mDeleteLayout;
    @BindView(R.id.a6c)
    ViewGroup mRenameLayout;
    @BindView(R.id.lf)
    ViewGroup mDimLayout;
    @BindView(R.id.m_)
    FrameLayout mDraftEditLayout;
    @BindView(R.id.n8)
    View emptyView;
    @BindView(R.id.ld)
    View detailLayout;
    @BindView(R.id.a_5)
    View shareLayout;
    @BindView(R.id.a29)
    View openLayout;
    @BindView(R.id.cb)
    RecyclerView videoRv;
    @BindView(R.id.ca)
    ViewGroup mAllDraftLayout;
    @BindView(R.id.mt)
    ViewGroup editLayout;
    @BindView(R.id.l4)
    AppCompatTextView mDeleteText;
    @BindView(R.id.a6d)
    AppCompatTextView mRenameText;
    /**
     * The visibility of this bar is the loading flag that isLoading reads, and showLoading is
     * where this class changes it.
     */
    @BindView(R.id.a4j)
    ProgressBar mProgressBar;
    private VideoListAapter videoAdapter;
    private int allDraftHeight;
    /**
     * Set to true by onRenameConfirm and by the delete callbacks once a task completes.
     */
    public boolean dataChanged;
    private AlertDialog confirmDialog;

    /**
     * Path carried across a reload. OpenDraftCallback.onComplete sets it, and so does
     * deleteSelectedFiles when exactly one path comes back. onDraftsLoaded reads it and clears it
     * only in its non-empty branch.
     */
    String pendingDraftPath;

    /**
     * Registered on the activity's fragment manager in onViewCreated and unregistered in
     * onDestroyView, and its override only defers to the superclass.
     */
    private final FragmentManager.FragmentLifecycleCallbacks fragmentCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
            super.onFragmentDestroyed(fm, f);
        }
    };

    /**
     * Shows a dialog 48dp narrower than the screen with the item's name, size, duration, date and
     * path. If any of the five text views is missing, the dialog stays on screen unfilled.
     */
    private void showDetailDialog(final VideoItem videoItem) {
        if (videoItem == null) {
            return;
        }
        final AlertDialog mDpSelectDialog = new AlertDialog.Builder(activity)
                .setView(R.layout.bx).show();
        Window window = mDpSelectDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        int width = (int) (DeviceUtils.getScreenWidth(context) - DensityUtils.dpToPxF(context, 48));
        params.width = width;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView name = mDpSelectDialog.findViewById(R.id.ah_);
        TextView size = mDpSelectDialog.findViewById(R.id.ah4);
        TextView duration = mDpSelectDialog.findViewById(R.id.agf);
        TextView time = mDpSelectDialog.findViewById(R.id.aga);
        TextView path = mDpSelectDialog.findViewById(R.id.agv);

        if (name == null || size == null || duration == null || time == null || path == null) {
            return;
        }
        name.setText(AppUtils.getFileName(videoItem.getPath()));
        size.setText(AppUtils.formatFileSize(videoItem.getSize()));
        duration.setText(AppUtils.formatDuration(videoItem.getDuration()));
        // The 1000L multiplier scales getDateAdded by a thousand in long arithmetic. For example
        // 1,600,000,000 becomes 1,600,000,000,000, which would not fit in an int.
        time.setText(videoAdapter.formatTime(StringDecoder.decode("", ""), videoItem.getDateAdded() * 1000L));
        path.setText(videoItem.getPath());
    }

    /**
     * Builds the rename dialog for the adapter item at position. It fills in the first piece of
     * the file name after splitting, selects it, and wires confirm and cancel.
     */
    private void showRenameDialog(final int position) {
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(R.layout.bv).show();
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        int width = (int) (DeviceUtils.getScreenWidth(context) - DensityUtils.dpToPxF(context, 48));
        params.width = width;
        dialogWindow.setAttributes(params);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final EditText editText = dialog.findViewById(R.id.ng);
        final TextView tipText = dialog.findViewById(R.id.ahb);
        if (editText == null) {
            return;
        }
        // The item is read now and captured by the confirm listener, so a rename applies to this
        // object even if the list is reloaded while the dialog is open.
        final VideoItem videoItem = videoAdapter.getItem(position);
        if (videoItem == null) {
            return;
        }
        String oldName = AppUtils.getFileName(videoItem.getPath());
        if (TextUtils.isEmpty(oldName)) {
            return;
        }
        oldName = oldName.split(StringDecoder.decode("", ""))[0];
        if (!TextUtils.isEmpty(oldName)) {
            editText.setText(oldName);
            editText.selectAll();
        }
        editText.setFocusable(true);
        // Confirm also dismisses the dialog on success, so this one listener hides the keyboard
        // for both cancel and a completed rename.
        dialog.setOnDismissListener(dialog1 -> hideKeyboardOnDismiss(editText, dialog1));
        TextView cancelBt = dialog.findViewById(R.id.ew);
        TextView confirmBt = dialog.findViewById(R.id.fc);
        if (cancelBt == null || confirmBt == null) {
            return;
        }
        confirmBt.setOnClickListener(v -> onRenameConfirm(editText, tipText, videoItem, position, dialog, v));
        cancelBt.setOnClickListener(v -> dismissDialog(dialog, v));

        // The watcher is attached after setText, so the prefilled name does not trigger it and
        // confirm stays disabled until the user edits. Clearing the field disables it again, so an
        // empty name never reaches onRenameConfirm.
        confirmBt.setEnabled(false);
        confirmBt.setTextColor(Color.parseColor(StringDecoder.decode("", "")));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String name = s.toString();
                confirmBt.setEnabled(name.length() > 0);
                confirmBt.setTextColor(Color.parseColor(name.length() > 0 ? StringDecoder.decode("", "") : StringDecoder.decode("", "")));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The keyboard is requested 300 ms after the dialog is shown rather than at once.
        ThreadUtils.postDelayed(() -> showKeyboard(editText), 300L);
    }

    /**
     * Asks the presenter to flip selection mode over the whole adapter list. It does nothing while
     * loading or before initViews has created the adapter.
     */
    private void toggleSelectionMode() {
        if (videoAdapter != null && !isLoading()) {
            presenter.toggleSelectionMode(videoAdapter.getData());
        }
    }

    /**
     * Returns the margins {left, top, right, bottom} that place the action layout for an anchor at
     * window point (left, top). The vertical value is made relative to videoRv by subtracting that
     * list's own window y.
     */
    private int[] computeMenuPosition(int left, int top) {
        Point windowPoint = getWindowLocation(videoRv);
        top -= windowPoint.y;
        IntSize shadowItemSize = new IntSize(AppUtils.dpToPx(context, 40), (int) context.getResources().getDimension(R.dimen.e2));
        IntSize editSize = getEditLayoutSize();
        int shadowTop = top;
        // Refreshed from the measured list on every call so the comparison below uses the current
        // height.
        allDraftHeight = mAllDraftLayout.getMeasuredHeight();
        top += shadowItemSize.getHeight();
        // If the spot below the anchor is within one action-layout height of the list height, on
        // either side, the layout flips above the anchor. Example: list height 1000, relative
        // anchor top 900, row height 60 and layout height 240 give top 960 and |1000 - 960| = 40 <
        // 240, so top becomes 960 - 240 - 60 = 660. If the anchor is less than one layout height
        // below dimen e1, top is pinned to e1.
        if (Math.abs(allDraftHeight - top) < editSize.getHeight()) {
            top = top - editSize.getHeight() - shadowItemSize.getHeight();
            if ((int) (shadowTop - context.getResources().getDimension(R.dimen.e1)) < editSize.getHeight()) {
                top = (int) (context.getResources().getDimension(R.dimen.e1));
            }
        }
        GlLog.logMessage(StringDecoder.decode("", "") + top + StringDecoder.decode("", "") + allDraftHeight);
        // The horizontal margin lines the layout's right edge 6dp inside the right edge of the
        // 40dp anchor. For example, left 900, anchor 120px, layout width 480 and 6dp = 18px give
        // 900 + 120 - 480 - 18 = 522.
        return new int[]{left + shadowItemSize.getWidth() - editSize.getWidth() - DensityUtils.dpToPx(context, 6), top, 0, 0};
    }

    /**
     * Until the layout has a measured size, the method falls back to 160 by 240 dp so that
     * computeMenuPosition can still place it.
     */
    private IntSize getEditLayoutSize() {
        if (mDraftEditLayout.getWidth() <= 0 || mDraftEditLayout.getHeight() <= 0) {
            return new IntSize(AppUtils.dpToPx(context, 160), AppUtils.dpToPx(context, 240));
        }
        return new IntSize(mDraftEditLayout.getWidth(), mDraftEditLayout.getHeight());
    }

    /**
     * Stores position as the layout's tag, which the open, share, detail, delete and rename
     * handlers read back. It then fades in the dim layer and the layout over 200 ms while sliding
     * the layout up 16dp. Both views become visible in onAnimationStart, when their alpha starts
     * from 0, so they do not flash at full opacity.
     */
    private void animateEditIn(View sourceAnchor, int position) {
        if (isLoading()) {
            return;
        }
        mDraftEditLayout.setTag(position);

        layoutDraftEditPopup(sourceAnchor);

        int slide = AppUtils.dpToPx(context, 16);
        final AnimatorSet popupAnimator = new AnimatorSet();
        popupAnimator.setDuration(200L)
                .playTogether(
                        ObjectAnimator.ofFloat(mDimLayout, View.ALPHA, 0f, 1f),
                        ObjectAnimator.ofFloat(mDraftEditLayout, View.ALPHA, 0f, 1f),
                        ObjectAnimator.ofFloat(mDraftEditLayout, View.TRANSLATION_Y, slide, 0f)
                );
        popupAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        popupAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mDimLayout.setVisibility(View.VISIBLE);
                mDraftEditLayout.setVisibility(View.VISIBLE);
            }
        });
        popupAnimator.start();
    }

    /**
     * Both the anchor and videoRv go through this method, so the status bar adjustment cancels out
     * in computeMenuPosition's subtraction.
     */
    private Point getWindowLocation(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        if (FeatureToggle.hasStatusBarInset(context)) {
            location[1] -= DeviceUtils.getStatusBarHeight(context);
        }
        return new Point(location[0], location[1]);
    }

    /**
     * Returns false while the progress bar is not bound.
     */
    public boolean isLoading() {
        return mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Passes the full adapter list to the presenter, which returns a list of paths. Only a
     * single-path result is kept in pendingDraftPath, and count becomes the callback's position.
     */
    private void deleteSelectedFiles(int count) {
        java.util.List<String> pending = presenter.startMultiShareTask(
                videoAdapter.getData(), new DeleteDraftCallback(this, count));
        if (pending != null && pending.size() == 1) pendingDraftPath = pending.get(0);
    }

    /**
     * Opens the tagged item through MainActivity when the host is one. Every way out except a
     * finishing activity hides the action layout, and a missing or non-Integer tag opens nothing.
     */
    private void onOpenClick(View view) {
        if (this.activity.isFinishing()) return;
        if (isLoading()) {
            hideEditLayout();
            return;
        }
        Object pos = mDraftEditLayout.getTag();
        MediaItem2 targetItem = null;
        if (pos instanceof Integer) {
            targetItem = videoAdapter.getItem((int) pos);
        }
        if (targetItem != null) {
            if (this.activity instanceof MainActivity) {
                ((MainActivity) this.activity).openVideo(targetItem.getPath());
            }
        } else {
            hideEditLayout();
            return;
        }
        hideEditLayout();
    }

    /**
     * Uses the same tag lookup as onOpenClick, but shows the share fragment into view id r9 for
     * the item's path.
     */
    private void onShareClick(View view) {
        if (activity.isFinishing()) return;
        if (isLoading()) {
            hideEditLayout();
            return;
        }
        Object pos = mDraftEditLayout.getTag();
        MediaItem2 targetItem = null;
        if (pos instanceof Integer) {
            targetItem = videoAdapter.getItem((int) pos);
        }
        if (targetItem != null) {
            SceneShareActivity.showShareFragment(R.id.r9, activity, targetItem.getPath(), StringDecoder.decode("", ""));
        } else {
            hideEditLayout();
            return;
        }
        hideEditLayout();
    }

    /**
     * Uses the same tag lookup, then opens the detail dialog for the item before the layout fades.
     */
    private void onDetailClick(View view) {
        if (activity.isFinishing()) return;
        if (isLoading()) {
            hideEditLayout();
            return;
        }
        Object pos = mDraftEditLayout.getTag();
        VideoItem targetItem = null;
        if (pos instanceof Integer) {
            targetItem = videoAdapter.getItem((int) pos);
        }
        if (targetItem != null) {
            showDetailDialog(targetItem);
        } else {
            hideEditLayout();
            return;
        }
        hideEditLayout();
    }

    /**
     * Runs from the confirm dialog with the tag captured when delete was tapped, and the cast
     * relies on onDeleteClick having checked that it is an Integer. The spinner shown here is
     * hidden by OpenDraftCallback.
     */
    private void deleteDraft(Object tag) {
        final VideoItem item = videoAdapter.getItem((int) tag);
        if (item == null) {
            AppToast.showTextRes(context, R.string.dw);
        } else {
            showLoading(true);
            presenter.startShareTask(item, false, new OpenDraftCallback(this, item));
        }
    }

    /**
     * The layout fades at once while the confirmation stays up, and deletion happens only if the
     * user presses the positive button.
     */
    private void onDeleteClick(View view) {
        if (activity.isFinishing()) return;
        if (isLoading()) {
            hideEditLayout();
            return;
        }
        Object pos = mDraftEditLayout.getTag();
        if (pos instanceof Integer) {
            showConfirmDialog(() -> deleteDraft(pos), 1);
        }
        hideEditLayout();
    }

    /**
     * The rename dialog is shown before the layout starts fading, and the tag is read only when it
     * holds an Integer.
     */
    private void onRenameClick(View view) {
        if (activity.isFinishing()) return;
        if (isLoading()) {
            hideEditLayout();
            return;
        }
        Object pos = mDraftEditLayout.getTag();
        if (pos instanceof Integer) {
            showRenameDialog((int) pos);
            hideEditLayout();
        }
    }

    private void onDimClick(View view) {
        hideEditLayout();
    }

    /**
     * A tap does nothing while loading or without storage permission. In selection mode it toggles
     * the row, and otherwise it opens the video in MainActivity.
     */
    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (isLoading() || !presenter.hasStoragePermission()) return;
        final VideoItem item = videoAdapter.getItem(position);
        if (presenter.isSelectionMode()) {
            toggleItemSelection(item, position);
        } else {
            openDraft(item);
        }
    }

    /**
     * Only the child with id a03 opens the action layout, anchored at that child view.
     */
    private void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (isLoading() || !presenter.hasStoragePermission()) return;
        if (view.getId() == R.id.a03) {
            animateEditIn(view, position);
        }
    }

    private static void hideKeyboardOnDismiss(EditText editText, DialogInterface dialog1) {
        KeyboardUtil.hideKeyboard(editText);
    }

    /**
     * A name with invalid characters shows the tip and keeps the dialog open for correction. A
     * valid name starts the save task with a RenameDraftCallback for this row, marks dataChanged
     * and closes the dialog.
     */
    private void onRenameConfirm(EditText editText, TextView tipText, VideoItem videoItem,
                                 int position, AlertDialog dialog, View view1) {
        String name = editText.getText().toString();
        if (presenter.hasInvalidFileNameChars(name)) {
            ViewUtils.setVisibleOrGone(tipText, true);
        } else {
            presenter.startSaveToFile(videoItem, name, position, new RenameDraftCallback(this, position));
            dataChanged = true;
            dialog.dismiss();
        }
    }

    private static void dismissDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    private static void showKeyboard(EditText editText) {
        KeyboardUtil.showKeyboard(editText);
    }

    private void openDraft(final VideoItem item) {
        if (item == null) return;
        if (this.activity instanceof MainActivity) {
            ((MainActivity) this.activity).openVideo(item.getPath());
        }
    }

    /**
     * Tells a parent ProjectFragment the selected count and whether its delete bar should show
     * (count > 0), and does nothing without such a parent.
     */
    private void refreshProjectState() {
        int count = presenter.getSelectedCount();
        boolean showBottom = count > 0;
        Fragment f = getParentFragment();
        if (f instanceof ProjectFragment) {
            ((ProjectFragment) f).updateDeleteState(showBottom, true, count, presenter.isSelectionMode());
        }
    }

    /**
     * Forwards the current selection mode, the given select-all state and the selected count to a
     * parent ProjectFragment.
     */
    private void updateProjectSelection(boolean selectAll) {
        boolean editMode = presenter.isSelectionMode();
        Fragment f = getParentFragment();
        if (f instanceof ProjectFragment) {
            ((ProjectFragment) f).updateSelectionMode(editMode, selectAll, presenter.getSelectedCount());
        }
    }

    /**
     * The cast means mDraftEditLayout must sit inside a RelativeLayout, and the margins are
     * written into its existing params object.
     */
    private void layoutDraftEditPopup(View sourceAnchor) {
        Point windowPoint = getWindowLocation(sourceAnchor);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mDraftEditLayout.getLayoutParams();
        int[] margins = computeMenuPosition(windowPoint.x, windowPoint.y);
        params.setMargins(margins[0], margins[1], margins[2], margins[3]);
    }

    /**
     * The whole list is refreshed because select-all can change every row's check state.
     */
    private void toggleSelectAll() {
        if (isLoading()) return;
        presenter.toggleSelectAll(videoAdapter.getData());
        refreshProjectState();
        videoAdapter.notifyDataSetChanged();
    }

    /**
     * Only the toggled row is redrawn, after the parent has been told the new count.
     */
    private void toggleItemSelection(VideoItem item, int position) {
        if (isLoading() || item == null) return;
        presenter.toggleItemSelection(item, position);
        refreshProjectState();
        videoAdapter.notifyItemChanged(position);
    }

    private void updateButtonLabels() {
        mDeleteText.setText(TextUtil.capitalize(getString(R.string.dv)));
        mRenameText.setText(TextUtil.capitalize(getString(R.string.q5)));
    }

    /**
     * Creates the adapter and list, hides editLayout and shows the open, share and detail entries.
     * The five action entries are wrapped in ClickThrottle, while the dim layer uses a plain
     * listener that only closes the action layout.
     */
    private void initViews(View view) {
        videoAdapter = new VideoListAapter(activity, this);
        videoRv.setLayoutManager(new LinearLayoutManager(context));
        videoRv.setAdapter(videoAdapter);
        editLayout.setVisibility(View.GONE);
        openLayout.setVisibility(View.VISIBLE);
        shareLayout.setVisibility(View.VISIBLE);
        detailLayout.setVisibility(View.VISIBLE);
        ClickThrottle.throttleClicks(openLayout).subscribe(this::onOpenClick);
        ClickThrottle.throttleClicks(shareLayout).subscribe(this::onShareClick);
        ClickThrottle.throttleClicks(detailLayout).subscribe(this::onDetailClick);
        ClickThrottle.throttleClicks(mDeleteLayout).subscribe(this::onDeleteClick);
        ClickThrottle.throttleClicks(mRenameLayout).subscribe(this::onRenameClick);
        mDimLayout.setOnClickListener(this::onDimClick);
        videoAdapter.setOnItemClickListener(this::onItemClick);
        videoAdapter.setOnItemChildClickListener(this::onItemChildClick);
    }

    /**
     * Shows a prompt whose positive button runs onConfirmed and then dismisses. The dialog is kept
     * in a field because both anonymous listeners dismiss it later through that reference.
     */
    private void showConfirmDialog(Runnable onConfirmed, int count) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        confirmDialog = new ShownPromptDialog(activity)
                .setTitle(null)
                .setMessage(getString(R.string.dx))
                .setNegativeButton(getString(R.string.bo), getResources().getColor(R.color.bi), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.dv), getResources().getColor(R.color.bk), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onConfirmed.run();
                        confirmDialog.dismiss();
                    }
                })
                .getDialog();
    }

    /**
     * A visible action layout is closed first, and only when none was showing does this enter or
     * leave selection mode.
     */
    public void onFinishAction() {
        if (hideEditLayout()) return;
        toggleSelectionMode();
    }

    /**
     * Outside selection mode this enters it, and inside it toggles select-all.
     */
    public void onActionBarAction() {
        if (isLoading()) return;
        if (presenter.isSelectionMode()) {
            toggleSelectAll();
        } else {
            toggleSelectionMode();
        }
    }

    /**
     * An empty list or missing permission posts any pending path as a Title event, leaves
     * selection mode and shows the empty state. pendingDraftPath stays set in that case.
     */
    @Override
    public void onDraftsLoaded(List<VideoItem> items) {
        boolean hasStorage = presenter.hasStoragePermission();
        if (items.isEmpty() || !hasStorage) {
            if (!TextUtils.isEmpty(pendingDraftPath))
                EventBusHelper.getInstance().post(new Title(pendingDraftPath));
            videoAdapter.setNewData(items);
            if (presenter.isSelectionMode()) toggleSelectionMode();
            showEmptyState(true);
        } else {
            showEmptyState(false);
            // With drafts present, the pending path opens a feedback dialog only if
            // AppState.lastSeen has it, and is then cleared so it fires once.
            if (!TextUtils.isEmpty(pendingDraftPath)) {
                if (AppState.lastSeen.containsKey(pendingDraftPath))
                    FeedbackDialog.showFeedbackDialog(activity, pendingDraftPath);
                pendingDraftPath = null;
            }
            videoAdapter.setNewData(items);
        }
    }

    /**
     * Informs the parent, switches the adapter's edit mode and refreshes the parent's counts. It
     * adds 100dp of bottom list padding in selection mode and removes it otherwise.
     */
    @Override
    public void onSelectionModeChanged(boolean selectionMode) {
        Fragment f = getParentFragment();
        if (f instanceof ProjectFragment) {
            ((ProjectFragment) f).updateSelectionMode(selectionMode, false, presenter.getSelectedCount());
            ((ProjectFragment) f).updateShareVisibility(selectionMode);
        }
        videoAdapter.setEditMode(selectionMode);
        refreshProjectState();
        if (selectionMode) updateProjectSelection(false);
        videoRv.setPadding(0, 0, 0, selectionMode ? DensityUtils.dpToPx(context, 100) : 0);
    }

    /**
     * Registers fragmentCallbacks, sets the capitalised action labels and then wires the views.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(this.fragmentCallbacks, false);
        updateButtonLabels();
        initViews(view);
        AppLogger.logLine(StringDecoder.decode("", ""));
    }

    public void onSelectionEmptied() {
        if (presenter.isSelectionMode()) {
            toggleSelectionMode();
        }
    }

    /**
     * The count is read once before the dialog shows, and a count of zero or less returns without
     * a prompt.
     */
    public void deleteSelected() {
        if (activity.isFinishing()) {
            return;
        }
        if (isLoading()) {
            return;
        }
        final int count = presenter.getSelectedCount();
        if (count <= 0) {
            return;
        }
        showConfirmDialog(() -> deleteSelectedFiles(count), count);
    }

    /**
     * Returns whether the layout was visible, which onFinishAction uses to consume the action. The
     * layout ends INVISIBLE rather than GONE, so it keeps its laid-out size for getEditLayoutSize
     * on the next open.
     */
    public boolean hideEditLayout() {
        boolean editVisible = mDraftEditLayout != null && mDraftEditLayout.getVisibility() == View.VISIBLE;
        if (editVisible) {
            int slide = AppUtils.dpToPx(context, 16);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(mDimLayout, View.ALPHA, 1.0f, 0.0f),
                    ObjectAnimator.ofFloat(mDraftEditLayout, View.ALPHA, 1.0f, 0.0f),
                    ObjectAnimator.ofFloat(mDraftEditLayout, View.TRANSLATION_Y, 0f, slide)
            );
            animatorSet.setDuration(200L);
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mDimLayout.setVisibility(View.GONE);
                    mDraftEditLayout.setVisibility(View.INVISIBLE);
                }
            });
            animatorSet.start();
        }
        return editVisible;
    }

    /**
     * Swaps the empty view and the list. A parent ProjectFragment's tools are updated only while
     * its video tab is selected.
     */
    @Override
    public void showEmptyState(boolean isEmpty) {
        Fragment f = getParentFragment();
        if (isEmpty) {
            if (f instanceof ProjectFragment && ((ProjectFragment) f).isVideoTabSelected()) {
                ((ProjectFragment) f).updateToolVisibility(false);
            }
            ViewUtils.setVisibleOrGone(emptyView, true);
            ViewUtils.setVisibleOrGone(mAllDraftLayout, false);
        } else {
            if (f instanceof ProjectFragment && ((ProjectFragment) f).isVideoTabSelected()) {
                ((ProjectFragment) f).updateToolVisibility(true);
            }
            ViewUtils.setVisibleOrGone(emptyView, false);
            ViewUtils.setVisibleOrGone(mAllDraftLayout, true);
        }
    }

    /**
     * Back closes the share sheet first, then the action layout, then selection mode, and only
     * when none of these applies does the base class handle it.
     */
    @Override
    public boolean onBackPressed() {
        if (FragmentChecks.hasVisibleFragment(activity, ShareBottomSheetFragment.class)) {
            FragmentRevealUtils.removeFragment(activity, ShareBottomSheetFragment.class);
            return true;
        }
        if (mDraftEditLayout.getVisibility() == View.VISIBLE) {
            hideEditLayout();
            return true;
        }
        if (presenter.isSelectionMode()) {
            toggleSelectionMode();
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * Sends request 52135 to updateShareProgress and request 44981 to resumeSaveTask. It returns
     * false for any other code so the caller can handle it.
     */
    public boolean onActivityResultHandled(int requestCode, int resultCode, Intent data) {
        if (requestCode == 52135) {
            presenter.updateShareProgress(resultCode);
            return true;
        }
        if (requestCode == 44981) {
            presenter.resumeSaveTask(resultCode);
            return true;
        }
        return false;
    }

    /**
     * Returns false rather than true before the adapter exists.
     */
    public boolean isAdapterEmpty() {
        return videoAdapter != null && videoAdapter.getData().isEmpty();
    }

    /**
     * Compares the two counts with the adapter size. When selected equals the size while total is
     * below it, the parent is told select-all is on; when total equals the size but fewer are
     * selected, it is told it is off. With 5 rows, total 4 and selected 5 turn it on, and total 5
     * and selected 3 turn it off.
     */
    @Override
    public void onSelectionCountChanged(int total, int selected) {
        String del = context.getResources().getString(R.string.dv);
        if (selected > 0) {
            del += String.format(StringDecoder.decode("", ""), selected);
        }
        int allCount = videoAdapter.getData().size();
        if (allCount == selected && total < allCount) {
            updateProjectSelection(true);
        } else if (total == allCount && selected < allCount) {
            updateProjectSelection(false);
        }
        refreshProjectState();
        // An empty adapter ends selection mode.
        if (allCount == 0) onSelectionEmptied();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.en;
    }

    /**
     * Implements ThumbnailLoader by handing the request to the presenter unchanged.
     */
    @Override
    public void loadThumbnail(MediaItem2 item, ImageView view, int width, int height) {
        presenter.loadThumbnail(item, view, width, height);
    }

    /**
     * Any Label event on the event bus triggers a media reload.
     */
    @Subscribe
    public void event(Label label) {
        presenter.loadMediaIfPermitted();
    }

    @Override
    public void showLoading(boolean show) {
        ViewUtils.setVisibleOrGone(mProgressBar, show);
    }

    public void notifyItemChangedAt(int position) {
        videoAdapter.notifyItemChanged(position);
    }

    @Override
    protected MediaSharePresenter createPresenter(VideoListView view) {
        return new MediaSharePresenter(view);
    }

    /**
     * Any Layer event leaves selection mode if it is active.
     */
    @Subscribe
    public void onEvent(Layer event) {
        if (presenter.isSelectionMode()) {
            toggleSelectionMode();
        }
    }

    public void reloadDrafts() {
        presenter.loadMediaIfPermitted();
    }

    /**
     * Needs at least one selected item and passes the full adapter list with the activity to the
     * presenter.
     */
    public void onExportClick() {
        if (activity.isFinishing()) return;
        if (isLoading()) return;
        if (presenter.getSelectedCount() <= 0) return;
        presenter.shareSelectedFiles(videoAdapter.getData(), activity);
    }

    /**
     * Unregisters after super.onDestroyView, pairing the registration in onViewCreated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.activity.getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(this.fragmentCallbacks);
    }
}
