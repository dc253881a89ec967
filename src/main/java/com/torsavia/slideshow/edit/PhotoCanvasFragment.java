/*
 * Shows a horizontal row of frame ratio items for a clip and applies the tapped one through
 * ClipEditPresenter. The item list is built in onAttach, wrapped by the adapter in onViewCreated,
 * and read again by the tap handler and by selectRatio, which the presenter calls to mark and
 * scroll to the current ratio. Calls into the host activity take effect only when the host is a
 * VideoEditActivity.
 */
package com.torsavia.slideshow.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.Subscribe;

import butterknife.BindView;

import com.jalralin.instashot.VideoEditActivity;
import com.jalralin.instashot.adapter.videoadapter.VideoRatioAdapter;
import com.jalralin.instashot.fragment.video.BaseTimelineFragment;
import com.torsavia.slideshow.utils.view.ItemSpacingDecoration;

import app.util.DisplayUtils;

import app.ratio.FrameRatioItem;

import java.util.List;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

import app.util2.RecyclerItemTouchListener;
import app.util2.ViewUtils;
import app.log.AppLogger;
import app.edit.presenter.ClipEditPresenter;
import views.ClipEditView;
import app.model.Sticker;

public class PhotoCanvasFragment extends BaseTimelineFragment<ClipEditView, ClipEditPresenter> implements ClipEditView {
    private static final String TAG = "PhotoCanvasFragment";

    @BindView(R.id.a5c)
    RecyclerView ratioRecyclerView;
    private List<FrameRatioItem> ratioList;
    private VideoRatioAdapter ratioAdapter;
    private LinearLayoutManager layoutManager;
    private long lastClickTime;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int spaceSize = ViewUtils.dpToPx(appContext, 16.0F);
        ratioRecyclerView.addItemDecoration(new ItemSpacingDecoration(appContext, spaceSize, spaceSize));
        ratioRecyclerView.setAdapter(ratioAdapter = new VideoRatioAdapter(ratioList));
        ratioRecyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(appContext, RecyclerView.HORIZONTAL, false));
        new RecyclerItemTouchListener(ratioRecyclerView) {
            @Override
            public void onItemSingleTap(MotionEvent e, RecyclerView.ViewHolder vh, int position) {
                // Taps that land outside an item give a null holder or position -1 and are
                // ignored.
                if (vh == null || position == -1) {
                    return;
                }
                // Ignore taps that come within a second of the last applied ratio
                long timeInMillis = System.currentTimeMillis();
                if (timeInMillis - lastClickTime < 1000) {
                    return;
                }
                FrameRatioItem frameRatioItem = ratioList.get(position);
                if (frameRatioItem == null) {
                    return;
                }
                AppLogger.sendEvent(StringDecoder.decode("", ""), frameRatioItem.getTitle());
                // A non-positive ratio applies clip type 7 instead of a ratio and returns early,
                // so lastClickTime is not refreshed and the one-second window does not start for
                // this item.
                if (frameRatioItem.getRatio() <= 0.0f) {
                    presenter.applyClipType(7);
                    updateActivityState();
                    return;
                }
                // A positive ratio is applied and its tap time stored: after a tap at 5000 ms, a
                // tap at 5600 ms is dropped and one at 6100 ms goes through.
                presenter.applyDuration(frameRatioItem.getRatio());
                updateActivityState();
                lastClickTime = System.currentTimeMillis();
            }
        };
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dd;
    }

    @Override
    protected ClipEditPresenter createPresenter(ClipEditView view) {
        return new ClipEditPresenter(view);
    }

    @Override
    public AppCompatActivity getHostActivity() {
        return hostActivity;
    }

    @Override
    public boolean isViewReady() {
        return isAdded() && getView() != null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // ratioList is built here, after super.onAttach, because onAttach runs before
        // onViewCreated hands the list to the adapter and the tap handler reads it.
        ratioList = FrameRatioItem.createOutputRatios(appContext);
    }

    /**
     * Calls setPipShowing(false) on a VideoEditActivity host after each applied item; other hosts
     * are left alone.
     */
    private void updateActivityState() {
        AppCompatActivity activity = this.hostActivity;
        if (activity instanceof VideoEditActivity) {
            ((VideoEditActivity) activity).setPipShowing(false);
        }
    }

    @Override
    public void seekTo(long timeInMs) {
        AppCompatActivity activity = this.hostActivity;
        if(activity instanceof VideoEditActivity) {
            ((VideoEditActivity) activity).seekTo(timeInMs);
        }
    }

    @Subscribe
    public void onEvent(Sticker sticker) {
        presenter.updateView();
    }

    @Override
    public boolean isUiDisabled() {
        return true;
    }

    @Override
    public void selectRatio(boolean selectFirst, float ratio, int index) {
        if(ratioAdapter != null) {
            int position = 0;
            if(!selectFirst) {
                int size = ratioList.size();
                for (int i = 0; i < size; i++) {
                    if (ratioList.get(i).getRatio() == ratio) {
                        position = i;
                        break;
                    }
                }
            }
            ratioAdapter.setSelectedPosition(position);
            // A list that is already laid out scrolls smoothly; before layout, the scroll is
            // posted to run afterwards through scrollToCenter.
            if(ratioRecyclerView.isLaidOut()) {
                ratioRecyclerView.smoothScrollToPosition(position);
            } else {
                int currentRatioPosititon = position;
                ratioRecyclerView.post( () -> scrollToCenter(currentRatioPosititon));
            }
        }
    }

    private void scrollToCenter(int position) {
        int screenWidth = DisplayUtils.getScreenWidth(appContext);
        // The offset places the item's start edge half a screen width from the list's start, for
        // example 540 px on a screen 1080 px wide.
        layoutManager.scrollToPositionWithOffset(position, screenWidth / 2);
    }
}
