/*
 * Base presenter for graphic item screens. The constructor links the view to the shared item
 * store, the media listener manager and the player wrapper singletons, and subclasses reuse these
 * fields. syncItemDuration re-times an item against the player's duration.
 */
package app.graphics.presenter;

import app.presenter.BasePresenter;
import com.jalralin.graphicproc.graphicsitems.BorderedGraphicItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemStore;
import com.jalralin.instashot.common.MediaListenerManager;
import com.jalralin.mvp.presenter.VideoPlayer;
import com.jalralin.mvp.presenter.MediaPlayerWrapper;
import com.jalralin.track.TrackSizes;
import graphics.timeline.TimelineLayoutUtils;
import strings.StringDecoder;

public class GraphicItemPresenter<V extends GraphicItemView> extends BasePresenter<V> {
    private static final String TAG = StringDecoder.decode("", "");

    protected GraphicItemStore itemManager;
    protected MediaListenerManager clipHelper;
    protected VideoPlayer playbackController;

    GraphicItemPresenter(V view){
        super(view);
        itemManager = GraphicItemStore.getInstance(context);
        clipHelper = MediaListenerManager.getInstance(context);
        playbackController = MediaPlayerWrapper.getInstance();
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    public void syncItemDuration(BorderedGraphicItem item){
        if(view.isReady() && item != null){
            // Runs only when the view is ready and the item is non-null. The last argument is the
            // larger of the auto-scroll delay and the item's own offset, so a delay of 100000 and
            // an offset of 40000 passes 100000.
            TimelineLayoutUtils.setItemTimes(item, playbackController.getDuration(), 0L, Math.max(TrackSizes.getAutoScrollDelayMicros(), item.getDurationOffset()));
            TimelineLayoutUtils.refreshItemLayout(item);
        }
    }
}
