/*
 * Presents pip effects. It listens to LoadManager for model loads and shows the pip effect list
 * with its tabs as soon as they are available. A chosen effect is applied by storing it and
 * rebuilding the player's clips and effects. Favorite toggling adds ids to or removes them from a
 * set in UserSelectionStore.
 */
package app.edit.presenter;

import android.content.Intent;
import android.os.Bundle;

import app.pip.PipEffectStore;
import presenter.BasePresenter;
import app.ui3.PipClipUtils;
import app.util2.AppToast;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.mvp.presenter.MediaPlayerWrapper;
import com.torsavia.slideshow.edit.loaddata.LoadManager;
import com.torsavia.slideshow.edit.loaddata.ModelListener;
import com.torsavia.slideshow.edit.loaddata.UserSelectionStore;
import jp.co.cyberagent.android.gpuimage.entity.BaseData;
import jp.co.cyberagent.android.gpuimage.entity.PipEffectData;
import views.PipEffectView;
import slideshow.videomaker.music.photoslideshow.R;

import java.util.List;

public class PipEffectPresenter extends BasePresenter<PipEffectView> implements ModelListener {

    /**
     * LoadManager singleton captured once in the constructor and used for both registering and
     * removing the listener.
     */
    private final LoadManager loader;

    public PipEffectPresenter(PipEffectView view) {
        super(view);
        this.loader = LoadManager.getInstance();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        loader.removeModelListener(this);
    }

    @Override
    public String getPresenterTag() {
        return null;
    }

    @Override
    public void onCreate(Intent args, Bundle savedInstanceState, Bundle localIntent) {
        super.onCreate(args, savedInstanceState, localIntent);
        loader.addModelListener(this);
        // Shows already loaded effects at once or starts loading. The listener is added first so a
        // later load reaches onModelLoaded.
        if (loader.isPipEffectLoaded()) {
            view.showEffects(loader.pipEffectClient.getEffectList(), loader.pipEffectClient.getTabList(context));
        } else {
            LoadManager.getInstance().loadPipEffects();
        }
    }

    /**
     * Ids of 0 or below are ignored. Any other id is added to the favorite set if absent, or
     * removed if present, with a toast string for each case.
     */
    public void toggleFavoriteEffect(int id) {
        if (id > 0) {
            if (!UserSelectionStore.getInstance(context).containsFavoriteId(id)) {
                UserSelectionStore.getInstance(context).addFavoriteId(id);
                AppToast.showText(context, context.getString(R.string.uh));
            } else {
                UserSelectionStore.getInstance(context).removeFavoriteId(id);
                AppToast.showText(context, context.getString(R.string.ui));
            }
        }
    }

    /**
     * Stores the item, builds pip clips from it with false as the flag, and clears the player
     * before adding them. It then re-adds each item copied from AudioClipManager as a player
     * effect and restarts playback.
     */
    public void applyPipEffect(PipEffectData item) {
        PipEffectStore.getInstance(context).setPipEffectData(item);
        List<VideoClip2> clips = PipClipUtils.buildPipClips(context, false, item);
        MediaPlayerWrapper.getInstance().clearClips();
        MediaPlayerWrapper.getInstance().addClips(clips);
        List<MediaClip> videoClips = AudioClipManager.getInstance(context).getItemsCopy();
        for (MediaClip clip : videoClips) {
            MediaPlayerWrapper.getInstance().addEffect(clip);
        }
        MediaPlayerWrapper.getInstance().restartPlayback();
    }

    @Override
    public void onModelLoaded(int modelType, BaseData data) {
        // Model type 4 is handled here; other types are ignored, and nothing is shown while the
        // client is null.
        if (modelType == 4) {
            if (loader.pipEffectClient != null) {
                view.showEffects(loader.pipEffectClient.getEffectList(), loader.pipEffectClient.getTabList(context));
            }
        }
    }

}
