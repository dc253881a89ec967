/*
 * Turns gallery picks, and touches on the host's shared item view, into StickerPresenter calls,
 * and opens StickerEditFragment when asked. onViewCreated wires the four buttons and registers
 * itemListener on the item view, and onDestroyView removes it again, so each registration is
 * matched by one removal. A picked image comes back through onActivityResult, where the request
 * code chooses a plain sticker or a cutout. restoreState and updateProgress both end in
 * showEditor, which adds the editor only when it is not already open.
 */
package com.jalralin.instashot.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.ItemView;
import com.jalralin.graphicproc.graphicsitems.NoOpItemListener;
import com.jalralin.instashot.VideoEditActivity;
import com.jalralin.instashot.fragment.common.BaseMvpFragment;
import com.jalralin.instashot.fragment.video.StickerEditFragment;
import com.jalralin.mvp.presenter.MediaPlayerWrapper;

import app.util.BundleBuilder;
import slideshow.videomaker.music.photoslideshow.R;
import sticker.EffectStickerView;
import sticker.StickerPresenter;

/**
 * The sticker panel: adds an image from the gallery as a sticker, or its cutout, through
 * StickerPresenter, and hands the sticker items touched on the host's item view to it (flip,
 * copy, move, edit, selection). Editing an item opens StickerEditFragment.
 */
public class StickerFragment extends BaseMvpFragment<EffectStickerView, StickerPresenter>
        implements EffectStickerView {
    private static final String TAG = "StickerFragment";
    /**
     * Request codes of the two gallery picks. onActivityResult tells them apart only by these
     * values, so they must differ.
     */
    private static final int REQUEST_IMAGE = 1;
    private static final int REQUEST_CUTOUT = 2;

    private View loadingView;
    private ItemView itemView;
    /**
     * The last item the listener reported as selected, or null when none is. It lets the presenter
     * be told both the old and the new selection.
     */
    private GraphicItem selectedItem;

    private final NoOpItemListener itemListener = new NoOpItemListener() {
        @Override
        public void onItemFlip(View view, GraphicItem graphicsItem) {
            presenter.mirrorItem(graphicsItem);
        }

        @Override
        public void onItemCopy(View view, GraphicItem graphicsItem) {
            presenter.copyStickerItem(graphicsItem);
        }

        @Override
        public void onItemMove(View view, GraphicItem graphicsItem) {
            presenter.onItemMoved(graphicsItem);
        }

        @Override
        public void onItemRelease(View view, GraphicItem graphicsItem) {
            // A drag reports each step to onItemMoved and the release to onItemChanged.
            presenter.onItemChanged(graphicsItem);
        }

        @Override
        public void onItemEdit(View view, GraphicItem graphicItem) {
            presenter.reeditStickerItem(graphicItem, "");
        }

        @Override
        public void onItemSelected(GraphicItem graphicsItem) {
            // The presenter gets the old selection before the field moves on. Swapping these two
            // lines would pass the new item as both old and new.
            presenter.onItemSelectionChanged(selectedItem, graphicsItem);
            selectedItem = graphicsItem;
        }

        @Override
        public void onClearSelection() {
            presenter.onItemSelectionChanged(selectedItem, null);
            selectedItem = null;
        }
    };

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sticker;
    }

    @Override
    protected StickerPresenter createPresenter(EffectStickerView view) {
        return new StickerPresenter(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingView = view.findViewById(R.id.sticker_panel_loading);
        view.findViewById(R.id.sticker_panel_image).setOnClickListener(v -> pickImage(REQUEST_IMAGE));
        view.findViewById(R.id.sticker_panel_cutout).setOnClickListener(v -> pickImage(REQUEST_CUTOUT));
        view.findViewById(R.id.sticker_panel_edit).setOnClickListener(v -> presenter.openStickerEdit());
        view.findViewById(R.id.sticker_panel_apply).setOnClickListener(v -> openActivity(StickerFragment.class));
        // The item view belongs to the host activity and is found by id. Without a host or that
        // view, the buttons still work but no item touches arrive.
        itemView = activity != null ? activity.findViewById(R.id.vf) : null;
        if (itemView != null) {
            itemView.addActionListener(itemListener);
        }
    }

    @Override
    public void onDestroyView() {
        // The item view lives in the activity, not in this fragment's view, so the listener must
        // be removed here. Otherwise touches would keep reaching a presenter whose view is gone.
        if (itemView != null) {
            itemView.removeActionListener(itemListener);
        }
        super.onDestroyView();
    }

    private void pickImage(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one that returns no Uri, is dropped before the request code is
        // looked at.
        Uri uri = data != null ? data.getData() : null;
        if (resultCode != android.app.Activity.RESULT_OK || uri == null) {
            return;
        }
        if (requestCode == REQUEST_IMAGE) {
            presenter.applyImageSticker(uri);
        } else if (requestCode == REQUEST_CUTOUT) {
            presenter.applyCutout(uri);
        }
    }

    private void showEditor(Bundle args) {
        // Nothing is done when detached or when the editor is already open, so repeated calls
        // never stack two editors.
        if (activity == null || isActivityOpen(StickerEditFragment.class)) {
            return;
        }
        Fragment fragment = Fragment.instantiate(activity, StickerEditFragment.class.getName(), args);
        // The editor is added into container r9 under its class name, which is also its back-stack
        // name, so back removes it. commitAllowingStateLoss lets the add go through even after the
        // host has saved its state, in which case the add is not part of that saved state.
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.r9, fragment, StickerEditFragment.class.getName())
                .addToBackStack(StickerEditFragment.class.getName())
                .commitAllowingStateLoss();
    }

    @Override
    public boolean isActive() {
        return activity instanceof VideoEditActivity;
    }

    @Override
    public void restoreState(Bundle bundle) {
        showEditor(bundle);
    }

    @Override
    public void setLoading(boolean loading) {
        if (loadingView != null) {
            loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void updateProgress(long time, int progress, boolean completed) {
        // The editor's arguments are the player position, the int passed in as the selected item's
        // index, a mark that the call came from this panel, and whether the fade-in animation may
        // run.
        showEditor(BundleBuilder.create()
                .putLong("Key.Player.Current.Position", time)
                .putInt("Key.Selected.Item.Index", progress)
                .putBoolean("Key.Is.From.StickerFragment", true)
                .putBoolean("Key.Allow.Execute.Fade.In.Animation", completed)
                .build());
    }

    @Override
    public void refresh() {
        // The item view is redrawn on the next animation frame, while the player is refreshed only
        // inside the video editor.
        if (itemView != null) {
            itemView.postInvalidateOnAnimation();
        }
        if (isActive()) {
            MediaPlayerWrapper.getInstance().refresh();
        }
    }
}
