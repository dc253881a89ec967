/*
 * Shows picture-in-picture effects in a horizontal list and applies the chosen one through
 * PipEffectPresenter. The presenter calls showEffects, which loads the list, starts the adapter's
 * downloads, builds the tab controller once, and checks the none row when nothing is selected.
 * selectItem applies items the adapter reports as available and passes the others to the adapter's
 * onItemClick. applyEffectToActivity then shows the pro panel or hides the PiP view. refreshList
 * swaps between LoadManager's full effect list and its selected effects. onPause and onResume
 * cancel the adapter's pending action, and onResume also saves PipEffectStore.
 */
package com.torsavia.slideshow.edit;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.jalralin.baseutils.widget.SmoothScrollerLinearLayoutManager;
import com.jalralin.instashot.VideoEditActivity;
import com.jalralin.instashot.fragment.common.BaseMvpFragment;
import com.torsavia.slideshow.edit.adapter.VideoEffectAdapter;
import com.torsavia.slideshow.edit.loaddata.data.TabData;
import com.torsavia.slideshow.edit.loaddata.LoadManager;
import com.torsavia.slideshow.utils.view.CheckableImageView;
import com.torsavia.slideshow.utils.view.ItemSpacingDecoration;

import app.util.DisplayUtils;

import app.util2.RecyclerItemTouchListener;
import app.util2.ViewUtils;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.entity.PipEffectData;

import app.edit.presenter.PipEffectPresenter;

import views.PipEffectView;

import strings.StringDecoder;

import app.log.AppLogger;

import app.ui3.EffectTabController;

import app.billing.PurchaseManager;

import app.pip.PipEffectStore;

import slideshow.videomaker.music.photoslideshow.R;

public class VideoEffectFragment extends BaseMvpFragment<PipEffectView, PipEffectPresenter> implements PipEffectView {

    /**
     * Created in onViewCreated; showEffects does nothing while it is null.
     */
    private VideoEffectAdapter adapter;
    /**
     * Built once on the first showEffects call and read by the long-press handler.
     */
    private EffectTabController tabHelper;
    @BindView(R.id.a60)
    RecyclerView recyclerView;
    @BindView(R.id.s_)
    RecyclerView hvTab;
    @BindView(R.id.ajt)
    View emptyFavoriteView;
    @BindView(R.id.a9l)
    View noneView;
    @BindView(R.id.yy)
    View mask;
    @BindView(R.id.ahr)
    TextView noFavoriteTv;
    @BindView(R.id.a1s)
    AppCompatCheckedTextView noneText;
    @BindView(R.id.w3)
    CheckableImageView ivNone;

    /**
     * This follows the same tab logic as in TransitionFragment. Here both lists come from
     * LoadManager's pipEffectClient, and downloads restart after every data swap.
     */
    private void refreshList(boolean special, boolean preserveScroll) {
        if (special) {
            List<PipEffectData> items = LoadManager.getInstance().pipEffectClient.getSelectedEffects(context);
            adapter.setData(items);
            // Downloads start for the newly set list before it is redrawn.
            adapter.startDownloads();
            adapter.notifyDataSetChanged();
            ViewUtils.setVisibleOrGone(emptyFavoriteView, items.isEmpty());
            ViewUtils.setVisibleOrGone(noneView, !items.isEmpty());
            if (!preserveScroll) recyclerView.scrollToPosition(0);
        } else {
            adapter.setData(LoadManager.getInstance().pipEffectClient.getEffectList());
            adapter.startDownloads();
            adapter.notifyDataSetChanged();
            ViewUtils.setVisibleOrGone(emptyFavoriteView, false);
            ViewUtils.setVisibleOrGone(noneView, true);
        }
    }

    private void markActivityEdited() {
        if (activity instanceof VideoEditActivity) {
            ((VideoEditActivity) activity).edited = true;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ee;
    }

    @Override
    protected PipEffectPresenter createPresenter(PipEffectView view) {
        return new PipEffectPresenter(view);
    }

    /**
     * An empty list or an out-of-range position does nothing. For example, with 10 items only
     * positions 0 to 9 act. An available item is logged and applied, and it is scrolled to unless
     * skipScroll is set. An unavailable item goes to the adapter's onItemClick and is always
     * scrolled to.
     */
    public void selectItem(int position, boolean skipScroll) {
        List<PipEffectData> items = adapter.getData();
        if (items.isEmpty()) return;
        if (position >= 0 && position <= items.size() - 1) {
            PipEffectData item = items.get(position);
            if (adapter.isAvailable(item)) {
                AppLogger.sendEvent(StringDecoder.decode("", ""), item.groupName + StringDecoder.decode("", "") + item.effectName);
                presenter.applyPipEffect(item);
                adapter.notifyDataSetChanged();
                noneView.setSelected(false);
                ivNone.setChecked(false);
                noneText.setChecked(false);
                applyEffectToActivity(item);
                // skipScroll is honored only on the available path. The unavailable path always
                // reaches the scroll below.
                if (skipScroll) {
                    return;
                }
            } else {
                adapter.onItemClick(item);
            }
            SmoothScrollerLinearLayoutManager.scrollToNearbyPosition(recyclerView, position, true);
        }
    }

    /**
     * A non-null pro effect for a user who is not pro opens the pro panel. Any other case hides
     * the PiP view if it is showing. For example, a free effect picked by a non-pro user hides a
     * visible PiP.
     */
    private void applyEffectToActivity(PipEffectData effectData) {
        if (activity instanceof VideoEditActivity) {
            if (effectData != null && !PurchaseManager.isPro() && effectData.isPro) {
                ((VideoEditActivity) activity).showProPanel(true);
            } else if (((VideoEditActivity) activity).isPipShowing()) {
                ((VideoEditActivity) activity).setPipShowing(false);
            }
        }
    }

    @Override
    public void showEffects(List<PipEffectData> list, List<TabData> list2) {
        if (adapter != null) {
            adapter.setData(list);
            adapter.startDownloads();
            if (tabHelper == null) {
                // The last index is list.size() - 1, so 12 effects give 11.
                tabHelper = new EffectTabController(context, recyclerView, hvTab, list.size() - 1, list2, new EffectTabController.OnSpecialTabListener() {
                    @Override
                    public void onSpecialTabChanged(boolean active) {
                        refreshList(active, false);
                    }
                });
                adapter.setExternalScrollListener(tabHelper);
            }
            // -1 means no effect is selected, which leaves the none row checked.
            int selectedPosition = adapter.findSelectedPosition();
            if (selectedPosition != -1) {
                SmoothScrollerLinearLayoutManager.scrollToNearbyPosition(recyclerView, selectedPosition, true);
            }
            noneView.setSelected(selectedPosition == -1);
            ivNone.setChecked(selectedPosition == -1);
            noneText.setChecked(selectedPosition == -1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        VideoEffectAdapter videoEffectAdapter = adapter;
        if (videoEffectAdapter != null) {
            videoEffectAdapter.cancelPendingAction();
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The empty-state text joins two string resources with a single space.
        this.noFavoriteTv.setText(getString(R.string.ms) + " " + getString(R.string.ig));
        this.adapter = new VideoEffectAdapter(this.context, this, this.recyclerView);
        recyclerView.addItemDecoration(new ItemSpacingDecoration(this.context, DisplayUtils.dpToPx(this.context, 12.0f), DisplayUtils.dpToPx(this.context, 4.0f)));
        recyclerView.setLayoutManager(new SmoothScrollerLinearLayoutManager(this.context, 0, false));
        recyclerView.setAdapter(this.adapter);
        recyclerView.addOnScrollListener(this.adapter.getScrollListener());
        new RecyclerItemTouchListener(this.recyclerView) {
            @Override
            public void onItemSingleTap(MotionEvent motionEvent, RecyclerView.ViewHolder viewHolder, int i) {
                // Taps go through selectItem with scrolling enabled.
                selectItem(i, false);
            }

            // long press toggles the favorite state of an available effect
            @Override
            public void onItemLongPress(MotionEvent motionEvent, RecyclerView.ViewHolder viewHolder, int i) {
                super.onItemLongPress(motionEvent, viewHolder, i);
                PipEffectData item = (PipEffectData) adapter.getItem(i);
                // Only items the adapter reports as available can have their favorite state
                // toggled.
                if (item != null && adapter.isAvailable(item)) {
                    ((PipEffectPresenter) presenter).toggleFavoriteEffect(item.effectId);
                    // In the special tab the list is reloaded without scrolling. Otherwise a
                    // redraw is enough.
                    if (tabHelper.isSpecialTabActive()) {
                        refreshList(true, true);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    recyclerView.performHapticFeedback(4, 2);
                }
            }
        };
        this.noneView.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                // This applies only when the none row is unchecked. Unlike in TransitionFragment,
                // no clip count is checked first.
                if (!noneText.isChecked()) {
                    markActivityEdited();
                    noneView.setSelected(true);
                    ivNone.setChecked(true);
                    noneText.setChecked(true);
                    ((PipEffectPresenter) presenter).applyPipEffect(null);
                    adapter.notifyDataSetChanged();
                    // The PiP view is hidden for users who are not pro, and only if it is
                    // currently showing.
                    if (activity instanceof VideoEditActivity && ((VideoEditActivity) activity).isPipShowing() && !PurchaseManager.isPro()) {
                        ((VideoEditActivity) activity).setPipShowing(false);
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        VideoEffectAdapter videoEffectAdapter = adapter;
        if (videoEffectAdapter != null) {
            // The adapter's listener is unregistered and its pending action cancelled before the
            // store is saved.
            videoEffectAdapter.unregisterListener();
            adapter.cancelPendingAction();
        }
        // The effect store is saved with true on every resume, even when the adapter is null.
        PipEffectStore.getInstance(this.context).save(true);
    }
}
