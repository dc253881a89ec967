/*
 * Shows the frame effect picker: a tabbed horizontal list of effects, a none option, an empty-list
 * message and an opacity seek bar, driven by EffectPresenter. showFrames loads the full list into
 * FrameEffectAdapter and creates the EffectTabController once. When the controller reports a
 * change of its special tab, refreshFrames switches the adapter data between the reversed
 * selected-effects list and the full effect list. Tapping an item applies it if the adapter
 * reports it ready and otherwise asks for a download, and a long press calls toggleFavorite. The
 * opacity value is kept in EffectCache as a 0 to 1 level, and the cache is saved when the view is
 * destroyed.
 */
package com.torsavia.slideshow.edit;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import app.edit.presenter.EffectPresenter;
import app.log.AppLogger;
import app.ui3.EffectCache;
import app.ui3.EffectTabController;
import app.util.DensityUtils;
import app.util2.RecyclerItemTouchListener;
import app.util2.ViewUtils;
import com.jalralin.baseutils.widget.SmoothScrollerLinearLayoutManager;
import com.jalralin.instashot.VideoEditActivity;
import com.jalralin.instashot.fragment.common.BaseMvpFragment;
import com.jalralin.mvp.presenter.MediaPlayerWrapper;
import com.torsavia.slideshow.edit.adapter.FrameEffectAdapter;
import com.torsavia.slideshow.edit.loaddata.data.EffectData;
import com.torsavia.slideshow.edit.loaddata.data.TabData;
import com.torsavia.slideshow.edit.loaddata.LoadManager;
import com.torsavia.slideshow.utils.view.MarqueeTextView;
import com.torsavia.slideshow.utils.view.ItemSpacingDecoration;

import app.edit.view.EffectView;

import strings.StringDecoder;

import slideshow.videomaker.music.photoslideshow.R;

import java.util.Collections;
import java.util.List;

public class FrameEffectFragment extends BaseMvpFragment<EffectView, EffectPresenter>
		implements EffectView {
	
	@BindView(R.id.a9k)
	FrameLayout selectNone;
	@BindView(R.id.ajs)
	View viewNoFavoriteFrame;
	@BindView(R.id.ahq)
	MarqueeTextView tvNoFavoriteFrame;
	@BindView(R.id.ajw)
	View viewOpacity;
	@BindView(R.id.a62)
	RecyclerView recyclerViewTab;
	@BindView(R.id.a61)
	RecyclerView recyclerViewFrame;
	@BindView(R.id.yj)
	View loadingView;
	@BindView(R.id.a28)
	SeekBar opacitySeekBar;
	@BindView(R.id.ahu)
	TextView tvOpacity;
	@BindView(R.id.ahv)
	TextView tvOpacityValue;
	
	/**
	 * Created in onViewCreated, before showFrames can use it; showFrames, onPause and
	 * onDestroyView check it for null.
	 */
	private FrameEffectAdapter frameAdapter;
	/**
	 * Created by the first showFrames call and reused after that; the long-press handler reads it,
	 * so it needs showFrames to have run first.
	 */
	private EffectTabController frameTabHelper;
	private static final String TAG = "FrameEffectFragment";
	
	@Override
	protected int getLayoutId() {
		return R.layout.cu;
	}
	
	@Override
	protected String getLogTag() {
		return TAG;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Cancels the adapter's pending play while the fragment is paused.
		if (this.frameAdapter != null)
			this.frameAdapter.cancelPendingPlay();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.frameAdapter = new FrameEffectAdapter(this.mContext, this, this.recyclerViewFrame);
		this.frameAdapter.bindToRecyclerView(this.recyclerViewFrame);
		this.recyclerViewFrame.setLayoutManager(new SmoothScrollerLinearLayoutManager(this.mContext, 0, false));
		this.recyclerViewFrame.addItemDecoration(new ItemSpacingDecoration(this.mContext, DensityUtils.dpToPx(this.mContext, 12.0f), DensityUtils.dpToPx(this.mContext, 4.0f)));
		this.recyclerViewFrame.setAdapter(this.frameAdapter);
		// The adapter's own scroll listener is added here; the tab controller is attached to the
		// adapter later, through setExternalScrollListener in showFrames.
		this.recyclerViewFrame.addOnScrollListener(this.frameAdapter.getScrollListener());
		new RecyclerItemTouchListener(this.recyclerViewFrame) {
			@Override
			public void onItemLongPress(MotionEvent event, RecyclerView.ViewHolder holder, int position) {
				List<EffectData> data = FrameEffectFragment.this.frameAdapter.getData();
				// Long presses act only on positions inside the current data whose items are
				// ready; any other position is ignored.
				if (data.size() > position && FrameEffectFragment.this.frameAdapter.isItemReady(position)) {
					((EffectPresenter)FrameEffectFragment.this.presenter).toggleFavorite(data.get(position).id);
					// On the special tab the list is reloaded from the effect client without
					// scrolling back to the start; on other tabs the existing rows only redraw.
					if (FrameEffectFragment.this.frameTabHelper.isSpecialTabActive()) {
						FrameEffectFragment.this.refreshFrames(true, true);
					} else {
						FrameEffectFragment.this.frameAdapter.notifyDataSetChanged();
					}
					FrameEffectFragment.this.recyclerViewFrame.performHapticFeedback(4, 2);
				}
			}

			@Override
			public void onItemSingleTap(MotionEvent event, RecyclerView.ViewHolder holder, int position) {
				FrameEffectFragment.this.selectFrame(position, false);
			}
		};
		this.selectNone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Applying null clears the effect; the seek bar is then reset to 100 and disabled,
				// and its labels are dimmed the same way updateOpacityControls(true) dims them.
				FrameEffectFragment.this.markEdited();
				((EffectPresenter)FrameEffectFragment.this.presenter).applyEffect(null);
				FrameEffectFragment.this.selectNone.setSelected(true);
				FrameEffectFragment.this.opacitySeekBar.setEnabled(false);
				// This setProgress also fires the change listener, which has no fromUser check, so
				// the cached level becomes 1.0.
				FrameEffectFragment.this.opacitySeekBar.setProgress(100);
				FrameEffectFragment.this.tvOpacity.setAlpha(0.23f);
				FrameEffectFragment.this.tvOpacityValue.setAlpha(0.23f);
				FrameEffectFragment.this.frameAdapter.notifyDataSetChanged();
			}
		});


		// The stored level is a 0 to 1 fraction scaled to a percentage, so 0.45 shows 45; the cast
		// truncates, so 0.456 also shows 45.
		this.tvOpacityValue.setText(((int)(EffectCache.getInstance(this.mContext).getVolumeLevel() * 100.0F)) + StringDecoder.decode("", ""));
		this.opacitySeekBar.setMax(100);
		this.opacitySeekBar.setProgress((int)(EffectCache.getInstance(this.mContext).getVolumeLevel() * 100.0F));
		this.opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Every change, from the user or from code, writes progress / 100 back to the
				// cache, so progress 30 is stored as 0.3.
				EffectCache.getInstance(FrameEffectFragment.this.mContext).setVolumeLevel(progress / 100.0F);
				if (!MediaPlayerWrapper.getInstance().isPlaying())
					MediaPlayerWrapper.getInstance().stop();
				FrameEffectFragment.this.tvOpacityValue.setText(progress + StringDecoder.decode("", ""));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});
	}
	
	@Override
	public void showLoading(boolean show) { ViewUtils.setVisibleOrGone(this.loadingView, false); }

	/**
	 * Called from showFrames with true when the adapter has no selected index.
	 */
	private void updateOpacityControls(boolean selectedNone) {
		float alphaProgress;
		if (selectedNone) {
			this.selectNone.setSelected(true);
			this.opacitySeekBar.setEnabled(false);
			alphaProgress = 0.23f;
		} else {
			this.selectNone.setSelected(false);
			this.opacitySeekBar.setEnabled(true);
			alphaProgress = 1.0f;
		}
        this.tvOpacity.setAlpha(alphaProgress);
        this.tvOpacityValue.setAlpha(alphaProgress);
	}

	@Override
	public void showFrames(List<EffectData> effects, List<TabData> tabs) {

		if (this.frameAdapter != null) {
			this.frameAdapter.setData(effects);
			this.frameAdapter.removeDownloadListeners();
			if (this.frameTabHelper == null) {
				// The controller receives effects.size() - 1, the last index of the initial list,
				// and its tab changes call refreshFrames with keepPosition false.
				this.frameTabHelper = new EffectTabController(this.mContext, this.recyclerViewFrame, this.recyclerViewTab, effects.size() - 1, tabs, new EffectTabController.OnSpecialTabListener() {
					@Override
					public void onSpecialTabChanged(boolean active) {
						FrameEffectFragment.this.refreshFrames(active, false);
					}
				});
				// The controller is registered with the adapter only once, right after it is
				// created.
				this.frameAdapter.setExternalScrollListener(this.frameTabHelper);
			}
			// An index of -1 means no effect is selected; it skips the scroll and puts the opacity
			// controls into the none state.
			int i = this.frameAdapter.getSelectedIndex();
			if (i != -1)
				SmoothScrollerLinearLayoutManager.scrollToNearbyPosition(this.recyclerViewFrame, i, true);
			updateOpacityControls(i == -1);
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (this.frameAdapter != null) {
			this.frameAdapter.unregisterDownloadListener();
			this.frameAdapter.cancelPendingPlay();
		}
		// The cache is saved every time the view is torn down, after the adapter's listeners are
		// released.
		EffectCache.getInstance(this.mContext).saveEffectData(true);
	}
	
	@Override
	protected EffectPresenter createPresenter(EffectView view) { return new EffectPresenter(view); }
	
	private void markEdited() {
		if (this.mActivity instanceof VideoEditActivity)
			((VideoEditActivity)this.mActivity).edited = true;
	}



	/**
	 * favorite chooses the selected-effects list over the full list; keepPosition only matters in
	 * that branch.
	 */
	private void refreshFrames(boolean favorite, boolean keepPosition) {

		if (favorite) {
			List<EffectData> list = LoadManager.getInstance().effectClient.getSelectedEffects(this.mContext);
			// The list is reversed before display, so the last entry returned by
			// getSelectedEffects is shown first.
			Collections.reverse(list);
			this.frameAdapter.setData(list);
			this.frameAdapter.removeDownloadListeners();
			this.frameAdapter.notifyDataSetChanged();
			// An empty list shows the empty message and hides the none button and the opacity row;
			// a non-empty list does the opposite.
			ViewUtils.setVisibleOrGone(this.viewNoFavoriteFrame, list.isEmpty());
			ViewUtils.setVisibleOrGone(this.selectNone, list.isEmpty() ^ true);
			ViewUtils.setVisibleOrGone(this.viewOpacity, list.isEmpty() ^ true);
			TextView textView = this.tvNoFavoriteFrame;
			// The empty message is built from two string resources joined by a space.
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append(getString(R.string.mt));
			stringBuilder.append(" ");
			stringBuilder.append(getString(R.string.ig));
			textView.setText(stringBuilder.toString());
			if (!keepPosition)
				this.recyclerViewFrame.scrollToPosition(0);
		} else {
			// Going back to the full list always hides the empty message and shows the none button
			// and the opacity row again.
			this.frameAdapter.setData(LoadManager.getInstance().effectClient.getEffectList());
			this.frameAdapter.removeDownloadListeners();
			this.frameAdapter.notifyDataSetChanged();
			ViewUtils.setVisibleOrGone(this.viewNoFavoriteFrame, false);
			ViewUtils.setVisibleOrGone(this.viewOpacity, true);
            ViewUtils.setVisibleOrGone(this.selectNone, true);
		}


	}



	/**
	 * skipScroll only suppresses the scroll after a ready item is applied; when a download is
	 * requested instead, the list always scrolls to the item.
	 */
	public void selectFrame(int position, boolean skipScroll) {
		if (this.frameAdapter.isItemReady(position)) {
			markEdited();
			opacitySeekBar.setEnabled(true);
			tvOpacity.setAlpha(1.0f);
			tvOpacityValue.setAlpha(1.0f);
			// The current effect is read before applyEffect so that the new id can be compared
			// with the previous one.
			EffectData frameData = EffectCache.getInstance(this.mContext).getEffectData();
			EffectData effectData = this.frameAdapter.getData().get(position);
			if (effectData != null) {
				presenter.applyEffect(effectData);
				this.frameAdapter.notifyDataSetChanged();
				this.selectNone.setSelected(false);
				// Opacity resets to 100 only when no effect was set or the id changes; tapping the
				// current effect again keeps the existing level.
				if (frameData == null || effectData.id != frameData.id) {
					this.opacitySeekBar.setProgress(100);
				}
				AppLogger.sendEvent(StringDecoder.decode("", ""), effectData.groupName + StringDecoder.decode("", "") + effectData.name);
			}
			if (skipScroll)
				return;
		} else {
			// Items that are not ready are passed to downloadEffect and are not applied.
			this.frameAdapter.downloadEffect(position);
		}
		SmoothScrollerLinearLayoutManager.scrollToNearbyPosition(this.recyclerViewFrame, position, true);
	}
	
}
