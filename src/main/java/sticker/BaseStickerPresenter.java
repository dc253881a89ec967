package sticker;

import com.jalralin.graphicproc.graphicsitems.BorderedGraphicItem;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.instashot.common.MediaListenerManager;
import com.jalralin.mvp.presenter.VideoPlayer;
import com.jalralin.mvp.presenter.MediaPlayerWrapper;
import com.jalralin.track.TrackDimens;

import timeline.ItemWidthUtils;
import presenter.BasePresenter;

public class BaseStickerPresenter<V extends StickerView> extends BasePresenter<V> {
    protected ItemManager itemManager;
    protected MediaListenerManager clipManager;
    protected VideoPlayer editorPresenter;

    @Override
    public String getPresenterTag() {
        return "BaseStickerPresenter";
    }

    BaseStickerPresenter(V view) {
        super(view);
        itemManager = ItemManager.getInstance(context);
        clipManager = MediaListenerManager.getInstance(context);
        editorPresenter = MediaPlayerWrapper.getInstance();
    }

    /**
     * Only acts while the view is active and the item is not null; the item starts at the playhead and
     * the last argument is the item's
     * duration, raised to at least TrackDimens.getAutoScrollDurationUs().
     */
    public void syncStickerTime(BorderedGraphicItem stickItem) {
        if (view.isActive() && stickItem != null) {
            ItemWidthUtils.applyWidth(stickItem, editorPresenter.getCurrentPosition(), 0L,
                    Math.max(TrackDimens.getAutoScrollDurationUs(), stickItem.getDuration()));
            stickItem.adjustAnimationDuration();
        }
    }
}
