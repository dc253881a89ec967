/*
 * Implements DraftListView for DraftPresenter and keeps its own list of drafts, which the adapter
 * renders and which is passed, with indexes into it, to every presenter call that acts on drafts.
 * The presenter fills the list through showGroups and reports selection changes through
 * setSelectedIndex, setProgress and setSaveEnabled. When the parent is a ProjectFragment, the
 * fragment relays these to that page's title, select-all and delete state. Rows are plain
 * TextViews built in code: a tap selects in edit mode and opens the draft otherwise, and a long
 * press outside edit mode opens the action dialog.
 */
package com.jalralin.instashot.fragment.video;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.draft.SaveDraftBuilder;
import app.mvp.view.DraftListView;
import app.profile.ProfileItem;
import app.profile.VideoProjectProfile;
import app.video.DraftPresenter;

import com.jalralin.instashot.VideoEditActivity;
import com.jalralin.instashot.fragment.common.BaseMvpFragment;
import com.torsavia.slideshow.edit.ProjectFragment;

import java.util.ArrayList;
import java.util.List;

import slideshow.videomaker.music.photoslideshow.R;

/**
 * Drafts tab of the project page: lists the saved drafts, opens one in the editor on a tap, offers
 * rename, duplicate, export and delete on a long press and, in select mode, selects drafts to
 * delete. The project page drives select mode through the public methods.
 */
public class VideoDraftFragment extends BaseMvpFragment<DraftListView, DraftPresenter>
        implements DraftListView {

    /**
     * The same list object goes to the presenter calls, so the indexes they receive refer to its
     * current order.
     */
    private final ArrayList<ProfileItem<VideoProjectProfile>> drafts = new ArrayList<>();
    private final DraftAdapter adapter = new DraftAdapter();
    private TextView countView;
    private TextView emptyView;
    private ProgressBar busyView;
    private RecyclerView listView;
    /**
     * The most recent long-press dialog; isInEditMode checks it and dismisses it.
     */
    private AlertDialog actionDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_draft_p20;
    }

    @Override
    protected DraftPresenter createPresenter(DraftListView view) {
        return new DraftPresenter(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        countView = view.findViewById(R.id.video_draft_count);
        emptyView = view.findViewById(R.id.video_draft_empty);
        busyView = view.findViewById(R.id.video_draft_busy);
        listView = view.findViewById(R.id.video_draft_list);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setAdapter(adapter);
    }

    public void onSelectClick() {
        presenter.toggleEditMode(drafts);
    }

    public void onSelectAllClick() {
        if (presenter.isEditMode()) {
            presenter.selectAll(drafts);
            // A full rebind is needed so every row's highlight shows the new selection.
            adapter.notifyDataSetChanged();
        }
    }

    public void exitSelectMode() {
        if (presenter.isEditMode()) {
            presenter.toggleEditMode(drafts);
        }
    }

    public void onDeleteClick() {
        if (presenter.isEditMode() && presenter.getSelectedCount() > 0) {
            // Delete acts only in edit mode with at least one draft selected; otherwise the click
            // is ignored.
            presenter.deleteSelectedDrafts(drafts);
        }
    }

    /** The page's counterpart of the video tab's hideEditLayout: hides the row's action dialog if shown. */
    public boolean isInEditMode() {
        boolean shown = actionDialog != null && actionDialog.isShowing();
        // Returns true only when a dialog was showing and has now been closed, so the caller can
        // tell whether anything was dismissed.
        if (shown) {
            actionDialog.dismiss();
        }
        return shown;
    }

    public boolean isDraftListEmpty() {
        return drafts.isEmpty();
    }

    public void reloadData() {
        // The presenter may not exist yet; reload goes through onSaveFinished.
        if (presenter != null) {
            presenter.onSaveFinished();
        }
    }

    @Override
    public void showGroups(List<ProfileItem<VideoProjectProfile>> list) {
        // When the presenter passes this same list back, copying would clear the source before
        // addAll and leave it empty, so the copy is skipped. A null list simply clears the drafts.
        if (list != drafts) {
            drafts.clear();
            if (list != null) {
                drafts.addAll(list);
            }
        }
        emptyView.setVisibility(drafts.isEmpty() ? View.VISIBLE : View.GONE);
        // The list is shown again here because setPlaying(false) can hide it.
        listView.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
        updatePageTools();
    }

    /** Shows the page's select button while this tab is shown and holds drafts, as the video tab's showEmptyState does. */
    private void updatePageTools() {
        ProjectFragment page = projectPage();
        // Tools are updated only while the drafts tab is the selected one, so this tab does not
        // override the video tab's tools.
        if (page != null && !page.isVideoTabSelected()) {
            page.updateToolVisibility(!drafts.isEmpty());
        }
    }

    private ProjectFragment projectPage() {
        return getParentFragment() instanceof ProjectFragment ? (ProjectFragment) getParentFragment() : null;
    }

    @Override
    public void showMessage(String message) {
        countView.setText(message);
    }

    @Override
    public void setSelectedIndex(int index) {
        adapter.notifyItemChanged(index);
    }

    @Override
    public void setProgress(int selected, int total) {
        adapter.notifyDataSetChanged();
        // total is the new selection count; the page shows it in its title and enables delete.
        ProjectFragment page = projectPage();
        if (page != null) {
            // Select-all counts as on only when every draft is selected: 3 of 3 gives true, 2 of 3
            // gives false, and 0 of 0 gives false.
            page.updateSelectionMode(presenter.isEditMode(), total > 0 && total == drafts.size(), total);
            page.updateDeleteState(total > 0, false, total, presenter.isEditMode());
        }
    }

    @Override
    public void setSaveEnabled(boolean enabled) {
        adapter.notifyDataSetChanged();
        ProjectFragment page = projectPage();
        if (page != null) {
            // Entering or leaving edit mode resets the page's select-all flag to false and keeps
            // the current selection count.
            page.updateSelectionMode(enabled, false, presenter.getSelectedCount());
        }
    }

    @Override
    public void clearSelection() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setBusy(boolean busy) {
        busyView.setVisibility(busy ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isLoading() {
        // Reports loading while the fragment is detached or being removed, so the presenter can
        // tell the view is not usable.
        return !isAdded() || isRemoving();
    }

    @Override
    public void showLoading() {
        // The list and adapter are emptied and the empty view is shown; the busy spinner is not
        // changed here.
        drafts.clear();
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(View.VISIBLE);
        updatePageTools();
    }

    @Override
    public void setPlaying(boolean playing) {
        listView.setVisibility(playing ? View.VISIBLE : View.GONE);
    }

    @Override
    public void hideStickers() {
        emptyView.setVisibility(View.GONE);
        // Opening a draft hides the empty view and starts the editor activity.
        startActivity(new Intent(getContext(), VideoEditActivity.class));
    }

    @Override
    public void showResult(boolean error, String message, int code, String draftName) {
        if (error && getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean isSaving() {
        // Reads the shared SaveDraftBuilder instance, so a save running anywhere in the app
        // counts.
        return SaveDraftBuilder.getInstance().isSaving();
    }

    @Override
    public Bundle getSavedState() {
        return getArguments();
    }

    private void showDraftActions(int index) {
        String[] actions = {getString(R.string.rename), getString(R.string.duplicate),
                getString(R.string.draft_export), getString(R.string.delete)};
        // Choices follow the array order: 0 renames, 1 duplicates, 2 exports, and any other index
        // deletes. Each uses the row index captured at the long press.
        actionDialog = new AlertDialog.Builder(requireContext()).setItems(actions, (dialog, which) -> {
            if (which == 0) {
                showRenameDialog(index);
            } else if (which == 1) {
                presenter.duplicateDraft(drafts, index);
            } else if (which == 2) {
                presenter.exportDraftAt(drafts, index);
            } else {
                presenter.deleteDraft(drafts, index);
            }
        }).show();
    }

    private void showRenameDialog(int index) {
        EditText nameView = new EditText(requireContext());
        // A draft without a profile opens the field empty.
        VideoProjectProfile profile = drafts.get(index).profile;
        nameView.setText(profile != null ? profile.label : null);
        new AlertDialog.Builder(requireContext()).setTitle(R.string.rename).setView(nameView)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, (dialog, which) -> presenter.renameDraft(drafts, index, nameView.getText().toString()))
                .show();
    }

    private class DraftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView textView = new TextView(parent.getContext());
            textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // 16dp is converted to pixels, so a density of 2.0 gives 32 px on every side.
            int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
            textView.setPadding(padding, padding, padding, padding);
            // ViewHolder is abstract, so an empty anonymous subclass is enough to wrap the
            // TextView.
            return new RecyclerView.ViewHolder(textView) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ProfileItem<VideoProjectProfile> item = drafts.get(position);
            TextView textView = (TextView) holder.itemView;
            // The profile label is shown when present; otherwise the row shows the item's name.
            textView.setText(item.profile != null && item.profile.label != null ? item.profile.label : item.name);
            // A row is highlighted only in edit mode and only when the item's deleted flag is set.
            boolean selected = presenter.isEditMode() && item.deleted;
            textView.setBackgroundColor(selected ? Color.parseColor("#FFB0D0FF") : Color.TRANSPARENT);
            textView.setTextColor(Color.parseColor("#FF202020"));
            textView.setOnClickListener(v -> {
                // The position is read at click time because the bound position can be stale after
                // list changes; a pending position of -1 or an index beyond the list is ignored.
                int index = holder.getAdapterPosition();
                if (index < 0 || index >= drafts.size()) {
                    return;
                }
                if (presenter.isEditMode()) {
                    presenter.toggleSelection(drafts.get(index), index);
                } else {
                    presenter.openDraft(drafts.get(index));
                }
            });
            textView.setOnLongClickListener(v -> {
                int index = holder.getAdapterPosition();
                if (index < 0 || index >= drafts.size() || presenter.isEditMode()) {
                    // An unconsumed long press lets the click run on release, so in edit mode a
                    // long press toggles selection like a tap.
                    return false;
                }
                showDraftActions(index);
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return drafts.size();
        }
    }
}
