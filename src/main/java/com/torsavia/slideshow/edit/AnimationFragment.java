/*
 * Shows the animation picker of the video editor: a horizontal list of animation styles, a none
 * option and a duration seek bar, with AnimationPresenter doing the work. The presenter calls
 * showAnimations once to build the adapter and select the current style, then calls updateProgress
 * to move the selection and the duration controls. Taps on a list item or on the none option go
 * back to the presenter through applyModeChange. Dragging the seek bar sends the new value,
 * together with the adapter's selected style, to setSpeedForClips. For non-pro users inside
 * VideoEditActivity, the tapped type also decides whether the activity's pro layout is shown or
 * removed.
 */
package com.torsavia.slideshow.edit;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import app.edit.presenter.AnimationPresenter;
import app.billing.PurchaseManager;
import app.log.AppLogger;
import app.util.DensityUtils;
import app.util2.RecyclerItemTouchListener;
import com.jalralin.baseutils.widget.SmoothScrollerLinearLayoutManager;
import com.jalralin.instashot.VideoEditActivity;
import com.jalralin.instashot.fragment.common.BaseMvpFragment;
import com.torsavia.slideshow.edit.adapter.AnimationAdapter;
import com.torsavia.slideshow.edit.loaddata.data.AnimationData;
import com.torsavia.slideshow.utils.view.CheckableImageView;
import com.torsavia.slideshow.utils.view.ItemSpacingDecoration;

import app.edit.view.AnimationView;

import strings.StringDecoder;

import slideshow.videomaker.music.photoslideshow.R;

import java.util.List;

public class AnimationFragment extends BaseMvpFragment<AnimationView, AnimationPresenter>
	implements AnimationView {
	@BindView(R.id.a9l)
	FrameLayout selectNone;
	@BindView(R.id.a1s)
	AppCompatCheckedTextView noneText;
	@BindView(R.id.a60)
	RecyclerView recyclerView;
	@BindView(R.id.aep)
	SeekBar timeSeekbar;
	@BindView(R.id.ah9)
	TextView tvTime;
	@BindView(R.id.aeq)
	TextView timeValue;
	@BindView(R.id.w3)
	CheckableImageView ivNone;
	
	/**
	 * Created only by the first showAnimations call; the tap handler, the seek bar listener and
	 * updateProgress all read it, so they depend on that call having happened.
	 */
	private AnimationAdapter animationAdapter;
	
	@Override
	protected int getLayoutId() {
		return slideshow.videomaker.music.photoslideshow.R.layout.cj;
	}
	
	/**
	 * Once the adapter exists, later calls return at once, so a second list passed here never
	 * replaces the first; changing the selection goes through updateProgress instead.
	 */
	@Override
	public void showAnimations(List<AnimationData> list, int animationType, int animationStyle, float duration) {
		if (animationAdapter != null)
			return;
		animationAdapter = new AnimationAdapter(mContext, this);
		animationAdapter.setData(list);
		recyclerView.setAdapter(animationAdapter);
		updateProgress(animationType, animationStyle, duration);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        // The 12 dp and 4 dp spacing values are converted to pixels for the current screen density
        // before the decoration is added.
        recyclerView.addItemDecoration(new ItemSpacingDecoration(this.mContext, DensityUtils.dpToPx(this.mContext, 12.0f), DensityUtils.dpToPx(this.mContext, 4.0f)));
        recyclerView.setLayoutManager(new SmoothScrollerLinearLayoutManager(this.mContext, 0, false));
        // The time controls start disabled and dimmed until updateProgress reports a style other
        // than 0.
        updateTimeControls(false);
		// The listener instance is not stored; it receives the list through its constructor and
		// handles taps on its items from there.
		new RecyclerItemTouchListener(recyclerView) {
			@Override
			public void onItemSingleTap(MotionEvent event, RecyclerView.ViewHolder holder,
										int position) {
				// Negative positions are dropped before they can index the adapter data.
				if (position < 0)
					return;
				AnimationData animationData = AnimationFragment.this.animationAdapter.getData().get(position);
				int animationType = animationData.animationType;
				AnimationFragment.this.presenter.applyModeChange(animationType, animationData.animationStyle);
				AppLogger.sendEvent(StringDecoder.decode("", ""), animationData.name);
				// This check runs only for non-pro users inside VideoEditActivity; any other type
				// removes a pro layout that is already showing, so switching away from one of the
				// listed types clears it.
				if (!PurchaseManager.isPro() && AnimationFragment.this.mActivity instanceof VideoEditActivity) {
					VideoEditActivity videoEditActivity = (VideoEditActivity)AnimationFragment.this.mActivity;
					// Types 120, 110 and 122 bring up the pro layout for non-pro users
					if (animationType == 120 || animationType == 110 || animationType == 122) {
						videoEditActivity.showProLayout(true);
					} else {
						if (videoEditActivity.isProLayoutShown())
							videoEditActivity.removeProLayout(false);
					}
				}
			}
		};
		this.timeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags are forwarded, because the setProgress calls in updateProgress
				// and updateTimeControls also fire this listener and must not push a speed back to
				// the presenter.
				if (fromUser) {
					((AnimationPresenter)AnimationFragment.this.presenter).setSpeedForClips(progress, AnimationFragment.this.animationAdapter.getSelectedStyle());
					AnimationFragment.this.timeValue.setText(((AnimationPresenter)AnimationFragment.this.presenter).formatDuration(progress));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) { AnimationFragment.this.presenter.pausePlayback(); }

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {  AnimationFragment.this.presenter.releasePlayer(); }
		});
		this.selectNone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Type 0 with style 0 is the none choice; updateProgress treats style 0 as none.
				AnimationFragment.this.presenter.applyModeChange(0, 0);
				if (AnimationFragment.this.mActivity instanceof VideoEditActivity && ((VideoEditActivity)AnimationFragment.this.mActivity).isProLayoutShown() && !PurchaseManager.isPro()) {
					((VideoEditActivity)AnimationFragment.this.mActivity).removeProLayout(false);
				}
			}
		});
	}
	
	@Override
	protected AnimationPresenter createPresenter(AnimationView view) { return new AnimationPresenter(view); }
	
	@Override
	public void updateProgress(int animationType, int animationStyle, float duration) {
		// This line needs the adapter built by showAnimations; selectItem returns the position
		// that is used for scrolling at the end of this method.
		int position = this.animationAdapter.selectItem(animationType, animationStyle);
		this.timeValue.setText(presenter.formatDuration(duration));
		// The float duration is truncated for the seek bar, so 2.7 becomes progress 2, while the
		// label shows the formatted float.
		this.timeSeekbar.setProgress((int)duration);
		// Style 0 disables the time controls and checks the none button, its icon and its text
		// together.
		boolean selectedNone = animationStyle == 0;
		updateTimeControls(!selectedNone);
		this.selectNone.setSelected(selectedNone);
		ivNone.setChecked(selectedNone);
		noneText.setChecked(selectedNone);

		SmoothScrollerLinearLayoutManager.scrollToNearbyPosition(this.recyclerView, position, true);
	}

	private void updateTimeControls(boolean enable) {
		float alphaProgress;
		if (enable) {
			this.timeSeekbar.setEnabled(true);
			alphaProgress = 1.0f;
		} else {
			// Disabling also resets progress to 0; because updateProgress sets the progress before
			// it calls this method, a none selection always ends at 0.
			this.timeSeekbar.setProgress(0);
			this.timeSeekbar.setEnabled(false);
			// 0.23 dims both labels while the seek bar is disabled; 1.0 restores them.
			alphaProgress = 0.23f;
		}
        this.tvTime.setAlpha(alphaProgress);
        this.timeValue.setAlpha(alphaProgress);
	}
}
