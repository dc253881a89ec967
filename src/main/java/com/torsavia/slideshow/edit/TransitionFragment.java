/*
 * Shows the transition items in a horizontal list and applies the tapped one through
 * EffectTabPresenter. The presenter calls showTransitions with the items and tab data. That fills
 * the adapter, builds the tab controller once, and checks the none row only when no item is
 * selected. Taps apply an effect, long presses toggle an item's favorite state, and the none row
 * applies effect 0. Taps and the none row act only when the presenter reports multiple clips. The
 * tab controller's callback calls refreshList, which swaps between the presenter's list and
 * EffectDataManager's selected effects.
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
import com.jalralin.instashot.common.ClipManager;
import com.jalralin.instashot.common.CopiedClip;
import com.jalralin.instashot.common.StickerInfo;
import com.jalralin.instashot.common.TemplateGroupInfo;
import com.jalralin.instashot.fragment.common.BaseMvpFragment;
import com.jalralin.instashot.videoengine.VideoClip;
import com.torsavia.slideshow.edit.adapter.TransitionAdapter;
import com.torsavia.slideshow.edit.loaddata.data.TabData;
import com.torsavia.slideshow.utils.view.CheckableImageView;
import com.torsavia.slideshow.utils.view.ItemSpacingDecoration;

import app.util.DensityUtils;

import app.util2.AppToast;
import app.util2.EventBusHelper;
import app.util2.RecyclerItemTouchListener;
import app.util2.ViewUtils;

import java.util.List;

import app.edit.presenter.EffectTabPresenter;

import views.EffectTabView;

import strings.StringDecoder;

import app.log.AppLogger;

import app.ui3.EffectDataManager;
import app.ui3.EffectTabController;

import event.AudioLoopEvent;

import slideshow.videomaker.music.photoslideshow.R;

public class TransitionFragment extends BaseMvpFragment<EffectTabView, EffectTabPresenter> implements EffectTabView {

    private static final String tag = "";
    /**
     * Created in onViewCreated, so showTransitions does nothing until the view exists.
     */
    private TransitionAdapter adapter;
    /**
     * Stays null until the first showTransitions call and is built only once; the long-press
     * handler reads it.
     */
    private EffectTabController tabHelper;
    /**
     * These view fields are filled by TransitionFragment_ViewBinding from the layout and set back
     * to null on unbind.
     */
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
    @BindView(R.id.a1s)
    AppCompatCheckedTextView noneText;
    @BindView(R.id.ahr)
    TextView noFavoriteTv;
    @BindView(R.id.w3)
    CheckableImageView ivNone;

    /**
     * When special is true, the list is read from EffectDataManager's selected effects, and the
     * empty view replaces the none row if nothing is selected. Otherwise the presenter's list
     * comes back and the none row is always shown. For example, a tab switch calls (active,
     * false), which jumps to the start, while a long press in the special tab calls (true, true)
     * and keeps the position.
     */
    private void refreshList(boolean special, boolean preserveScroll) {
        if (special) {
            List<StickerInfo> items = EffectDataManager.getInstance(context).getSelectedEffects(context);
            adapter.setData(items);
            adapter.notifyDataSetChanged();
            // The empty view and the none row are exclusive: exactly one is visible for any list
            // size.
            ViewUtils.setVisibleOrGone(emptyFavoriteView, items.isEmpty());
            ViewUtils.setVisibleOrGone(noneView, !items.isEmpty());
            // The scroll reset is skipped after a favorite toggle so the user stays where they
            // pressed.
            if (!preserveScroll) recyclerView.scrollToPosition(0);
        } else {
            adapter.setData(presenter.getEffectItems());
            adapter.notifyDataSetChanged();
            ViewUtils.setVisibleOrGone(emptyFavoriteView, false);
            ViewUtils.setVisibleOrGone(noneView, true);
        }
    }

    /**
     * Sets the host's edited flag; it does nothing when the host is not a VideoEditActivity.
     */
    private void markActivityEdited() {
        if (activity instanceof VideoEditActivity) {
            ((VideoEditActivity) activity).edited = true;
        }
    }

    @Override
    protected String getLogTag() {
        return tag;
    }

    @Override
    protected EffectTabPresenter createPresenter(EffectTabView view) {
        return new EffectTabPresenter(view);
    }

    @Override
    protected int getLayoutId() {
        // VideoEffectFragment inflates this same layout, so both bind the same ids.
        return R.layout.ee;
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The empty-state text joins two string resources with a single space.
        this.noFavoriteTv.setText(getString(R.string.mu) + " " + getString(R.string.ig));
        // Spacing values of 12dp and 4dp are converted to pixels for the current screen density.
        recyclerView.addItemDecoration(new ItemSpacingDecoration(this.context, DensityUtils.dpToPx(this.context, 12.0f), DensityUtils.dpToPx(this.context, 4.0f)));
        recyclerView.setLayoutManager(new SmoothScrollerLinearLayoutManager(this.context, 0, false));
        // The adapter must exist before setAdapter and getScrollListener below are called.
        this.adapter = new TransitionAdapter(this.context, this, this.recyclerView);
        recyclerView.setAdapter(this.adapter);
        this.recyclerView.addOnScrollListener(this.adapter.getScrollListener());
        // The listener attaches itself through its constructor argument, and the instance is not
        // stored in a field.
        new RecyclerItemTouchListener(this.recyclerView) {
            @Override
            public void onItemSingleTap(MotionEvent motionEvent, RecyclerView.ViewHolder viewHolder, int i) {
                // With too few clips, this shows a toast and leaves the selection unchanged.
                if (!((EffectTabPresenter) TransitionFragment.this.presenter).hasMultipleClips()) {
                    AppToast.showTextRes(TransitionFragment.this.context, R.string.bn);
                    return;
                }
                StickerInfo item = (StickerInfo) TransitionFragment.this.adapter.getItem(i);
                if (item != null) {
                    int nextEffectMode = item.getType();
                    // Tapping the effect that is already active returns early, so nothing is
                    // marked edited, logged or scrolled.
                    if (EffectDataManager.getInstance(TransitionFragment.this.context).getEffectMode() == nextEffectMode) {
                        return;
                    }
                    TransitionFragment.this.markActivityEdited();
                    ((EffectTabPresenter) TransitionFragment.this.presenter).selectEffect(item.getType(), true);
                    // A full refresh redraws both the previously selected item and the new one.
                    TransitionFragment.this.adapter.notifyDataSetChanged();
                    // All three none-row views are kept in step and are unchecked because a real
                    // effect is now active.
                    TransitionFragment.this.noneView.setSelected(false);
                    TransitionFragment.this.ivNone.setChecked(false);
                    TransitionFragment.this.noneText.setChecked(false);
                    SmoothScrollerLinearLayoutManager.scrollToNearbyPosition(TransitionFragment.this.recyclerView, i, true);
                    // The group lookup feeds only the analytics event, which is sent only when the
                    // effect belongs to a known group.
                    TemplateGroupInfo findGroupByEffectId = EffectDataManager.getInstance(TransitionFragment.this.context).findGroupByEffectId(nextEffectMode);
                    if (findGroupByEffectId != null) {
                        AppLogger.sendEvent(StringDecoder.decode("", ""), findGroupByEffectId.groupName + StringDecoder.decode("", "") + item.name);
                    }
                    SmoothScrollerLinearLayoutManager.scrollToNearbyPosition(TransitionFragment.this.recyclerView, i, true);
                }
            }

            // long press toggles the favorite state of the item
            @Override
            public void onItemLongPress(MotionEvent motionEvent, RecyclerView.ViewHolder viewHolder, int i) {
                // The base handling runs before the favorite toggle.
                super.onItemLongPress(motionEvent, viewHolder, i);
                StickerInfo item = (StickerInfo) TransitionFragment.this.adapter.getItem(i);
                if (item != null) {
                    ((EffectTabPresenter) TransitionFragment.this.presenter).toggleFavorite(item.getType());
                    // In the special tab the list is re-read so that the toggled item appears or
                    // disappears there. Elsewhere a redraw is enough.
                    if (TransitionFragment.this.tabHelper.isSpecialTabActive()) {
                        TransitionFragment.this.refreshList(true, true);
                    } else {
                        TransitionFragment.this.adapter.notifyDataSetChanged();
                    }
                    TransitionFragment.this.recyclerView.performHapticFeedback(4, 2);
                }
            }
        };
        this.noneView.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                // This only acts when the none row is not already checked, so repeated taps do not
                // reapply effect 0.
                if (!noneText.isChecked()) {
                    if (!((EffectTabPresenter) presenter).hasMultipleClips()) {
                        AppToast.showTextRes(context, R.string.bn);
                        return;
                    }
                    // The activity is marked edited, then effect 0 is applied, which is the value
                    // this row uses in place of a listed item.
                    markActivityEdited();
                    ((EffectTabPresenter) presenter).selectEffect(0, true);
                    noneView.setSelected(true);
                    ivNone.setChecked(true);
                    noneText.setChecked(true);
                    TransitionAdapter transitionAdapter = adapter;
                    if (transitionAdapter != null) {
                        transitionAdapter.notifyDataSetChanged();
                    }
                    // When a first clip exists, an AudioLoopEvent for index 0 is posted with a new
                    // CopiedClip copy of it.
                    CopiedClip clip = ClipManager.getInstance(context).getClip(0);
                    if (clip != null) {
                        markActivityEdited();
                        VideoClip videoClip = new VideoClip(clip);
                        EventBusHelper.getInstance().postEvent(new AudioLoopEvent(0, new CopiedClip(clip), false));
                    }
                }
            }
        });
    }

    /**
     * This is the presenter's callback with the items and tab data. For example, with 30 items the
     * tab controller gets 29 as the last index. A selected item at position 7 is scrolled to and
     * leaves the none row unchecked, while position -1 checks it.
     */
    @Override
    public void showTransitions(List<StickerInfo> list, List<TabData> list2) {
        if (adapter != null) {
            adapter.setData(list);
            if (tabHelper == null) {
                // The callback here is the only path from a tab change into refreshList, always
                // with scrolling reset.
                tabHelper = new EffectTabController(context, recyclerView, hvTab, list.size() - 1, list2, new EffectTabController.OnSpecialTabListener() {
                    @Override
                    public void onSpecialTabChanged(boolean active) {
                        refreshList(active, false);
                    }
                });
                adapter.setExternalScrollListener(tabHelper);
            }
            // -1 means the adapter found no selected item.
            int findSelectedPosition = adapter.findSelectedPosition();
            if (findSelectedPosition != -1) {
                SmoothScrollerLinearLayoutManager.scrollToNearbyPosition(recyclerView, findSelectedPosition, true);
            }
            noneView.setSelected(findSelectedPosition == -1);
            ivNone.setChecked(findSelectedPosition == -1);
            noneText.setChecked(findSelectedPosition == -1);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setLoading(boolean isVisible) {
        // The panel is toggled only while the fragment is alive and hosted by VideoEditActivity.
        if (isAlive() && activity instanceof VideoEditActivity) {
            ((VideoEditActivity) activity).setPanelVisible(isVisible);
        }
    }
}
