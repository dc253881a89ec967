/*
 * Presents the effect tab. On creation it asks the shared effect data manager to load effect
 * groups. The load callback then decides whether an effect mode is applied to the timeline and
 * which one. It flattens the groups into one item list and builds one tab per group, with start
 * and end indices into that list. Applying a mode pauses playback, sets the mode, reapplies clip
 * effects and posts a timeline-changed event with the new total duration. With more than 30 clips,
 * that work runs on a background thread while the view shows loading.
 */
package app.edit.presenter;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.export.AppState;
import presenter.BasePresenter;
import app.ui3.EffectDataManager;
import app.ui3.LabelResolver;
import app.ui4.FragmentChecks;
import app.util2.AppToast;
import app.util2.EventBusHelper;
import com.jalralin.appwall.fragment.VideoSelectionCenterFragment;
import com.jalralin.instashot.common.ClipManager;
import com.jalralin.instashot.common.CopiedClip;
import com.jalralin.instashot.common.StickerInfo;
import com.jalralin.instashot.common.TemplateGroupInfo;
import com.jalralin.instashot.common.TimelineManager;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.mvp.presenter.MediaPlayerWrapper;
import com.torsavia.slideshow.edit.MusicCutFragment;
import com.torsavia.slideshow.edit.OnlineMusicClassifyFragment;
import com.torsavia.slideshow.edit.OnlineMusicFragment;
import com.torsavia.slideshow.edit.loaddata.UserSelectionStore;
import com.torsavia.slideshow.edit.loaddata.data.TabData;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import event.AudioLoopEvent;
import events.TimelineChangedEvent;
import views.EffectTabView;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import scheduler.MainThreadSchedulers;
import slideshow.videomaker.music.photoslideshow.R;

import java.util.ArrayList;
import java.util.List;

public class EffectTabPresenter extends BasePresenter<EffectTabView> {

    private final String logTag = EffectTabPresenter.class.getName();
    /**
     * Obtained in onCreate and dereferenced in onDestroy, so onCreate must run before onDestroy.
     */
    private EffectDataManager effectManager;
    /**
     * Flat list of every effect item across all loaded groups, in group order. It is null until
     * the first load callback runs, and each callback replaces it.
     */
    private List<StickerInfo> effectItems;

    public EffectTabPresenter(EffectTabView view) {
        super(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        effectManager.cancelLoading();
    }

    @Override
    public String getPresenterTag() {
        return null;
    }

    @Override
    public void onCreate(Intent args, Bundle savedInstanceState, Bundle localIntent) {
        super.onCreate(args, savedInstanceState, localIntent);
        effectManager = EffectDataManager.getInstance(context);
        // The first callback receives a Boolean and ignores it; the second receives the loaded
        // groups.
        effectManager.loadEffects(context, new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {

            }
        }, new Consumer<List<TemplateGroupInfo>>() {
            @Override
            public void accept(List<TemplateGroupInfo> templateGroupInfos) {
                // If the view is being removed by the time loading finishes, nothing is applied or
                // shown.
                if (view.isRemoving()) {
                    return;
                }
                // Becomes false only in the enabled, multi-clip, mode 0 path with a stored id of 1
                // or less, where no selectEffect call is made.
                boolean shouldSelect = true;
                boolean hasMultipleClips = hasMultipleClips();
                // The enabled flag marks a pending selection. It is cleared at the end of this
                // branch, so this path runs once per enable.
                if (effectManager.isEnabled()) {
                    int mode = effectManager.getEffectMode();
                    // With zero or one clip, the stored id is reset to -1 and mode 0 is applied,
                    // whatever mode was stored.
                    if (!hasMultipleClips) {
                        effectManager.setEffectId(-1);
                        selectEffect(0, isOnMainScreen());
                    } else {
                        int effectId = effectManager.getEffectId();
                        // In mode 0, a stored id above 1 is turned into a mode by resolveEffectId
                        // (with -1 as the second argument) and applied. An id of 1 or -1 applies
                        // nothing. In both cases the id is then reset to -1, so it is used once.
                        if (mode == 0) {
                            if (effectId > 1) {
                                int id = effectManager.resolveEffectId(effectId, -1);
                                selectEffect(id, isOnMainScreen());
                            } else {
                                shouldSelect = false;
                            }
                            effectManager.setEffectId(-1);
                        } else {
                            // Any non-zero stored mode is reapplied as it is.
                            selectEffect(mode, isOnMainScreen());
                        }
                    }
                    // When the global AppState.enabled flag is set, an AudioLoopEvent for index 0,
                    // carrying a copy of the first copied clip, is posted. The flag is cleared
                    // after the tabs are shown.
                    if (AppState.enabled) {
                        CopiedClip clip = ClipManager.getInstance(context).getClip(0);
                        if (clip != null) {
                            VideoClip videoClip = new VideoClip(clip);
                            AudioLoopEvent event = new AudioLoopEvent(0, new CopiedClip(clip), false);
                            EventBusHelper.getInstance().postEvent(event);
                        }
                    }
                    effectManager.setEnabled(false);

                } else {
                    // When not enabled, mode 0 is applied only if there is at most one clip and a
                    // non-zero mode is stored. It is applied with false as the flag, whatever
                    // screen is on top.
                    int mode = effectManager.getEffectMode();
                    if (!hasMultipleClips && mode != 0) {
                        selectEffect(0, false);
                    }
                }
                List<TabData> tabs = new ArrayList<>();
                effectItems = new ArrayList<>();
                // Each group yields one tab, in group order. The tab label is found by matching
                // the group name against a string array resource.
                for (TemplateGroupInfo prev : templateGroupInfos) {
                    TabData data = new TabData();
                    data.tabName = prev.groupName;
                    data.tabNameRes = LabelResolver.getLabelFromArray(context, data.tabName, context.getResources().getStringArray(R.array.g));
                    tabs.add(data);
                    List<StickerInfo> items = prev.items;
                    if (items != null && !items.isEmpty()) {
                        for (StickerInfo info : items) {
                            // Each item is tagged with its group name, which assignEffectRanges
                            // matches later to find where each tab's items start.
                            info.groupName = prev.groupName;
                        }
                        effectItems.addAll(items);
                    }
                }
                // Must run after effectItems is fully built, because the ranges are indices into
                // it.
                assignEffectRanges(tabs);
                view.showTransitions(effectItems, tabs);
                AppState.enabled = false;
                // nothing was selected, so resume the paused playback
                if (!shouldSelect && isOnMainScreen()) {
                    MediaPlayerWrapper.getInstance().restartPlayback();
                }
            }

        });
    }

    private Boolean applyEffectSetting(int effect, boolean on) {
        EffectDataManager.getInstance(context).setEffectMode(effect);
        EffectDataManager.getInstance(context).applyClipEffects(on);
        return true;
    }

    /**
     * Runs on the main thread once applyEffectSetting completes. It posts the timeline event with
     * the total duration read at that point and hides the loading view that selectEffect showed.
     */
    private void onApplySuccess(Boolean result) {
        TimelineChangedEvent event = new TimelineChangedEvent(TimelineManager.getInstance(context).getTotalDuration());
        sessionManager.post(event);
        view.setLoading(false);
    }

    /**
     * Only hides loading; no timeline event is posted on failure.
     */
    private void onApplyError(Throwable result) {
        view.setLoading(false);
    }

    /**
     * Passed to doOnSubscribe and does nothing with the subscription.
     */
    private static void doNothing(Disposable disposable) {
    }

    /**
     * Returns false for zero or one clip.
     */
    public boolean hasMultipleClips() {
        TimelineManager tm = TimelineManager.getInstance(context);
        int clipCount = tm.getClipCount();

        return clipCount > 1;
    }

    /**
     * Sets each tab's start index to the first item whose group name equals the tab name. Each end
     * index is then the next tab's start, or the last item index for the final tab. Example: group
     * A with 3 items and group B with 2 give A 0..3 and B 3..4, so a non-final end equals the next
     * start, not its own last index. A tab whose group has no items gets no start index here.
     */
    private void assignEffectRanges(List<TabData> prev) {
        for (TabData tab : prev) {
            String name = tab.tabName;
            for (int k = 0; k < effectItems.size(); k++) {
                StickerInfo item = effectItems.get(k);
                if (item != null && name.equals(item.groupName)) {
                    tab.effectStartIndex = k;
                    break;
                }

            }
        }
        for (int k = 0; k < prev.size(); k++) {
            TabData tab = prev.get(k);
            if (tab == null) {
                continue;
            }
            if ((k < (prev.size() - 1))) {
                tab.effectEndIndex = prev.get(k + 1).effectStartIndex;
            } else {
                tab.effectEndIndex = effectItems.size() - 1;
            }
        }
    }

    /**
     * Returns false when any of the four music or video selection fragments is visible in the
     * view's activity, checking them in order and stopping at the first hit. Returns true
     * otherwise. The result becomes the flag passed to applyClipEffects and gates the playback
     * restart.
     */
    private boolean isOnMainScreen() {
        FragmentActivity fragmentManager = view.getActivity();
        boolean hasDialog = FragmentChecks.hasVisibleFragment(fragmentManager, MusicCutFragment.class);
        if (hasDialog) {
            return false;
        }
        hasDialog = FragmentChecks.hasVisibleFragment(fragmentManager, OnlineMusicClassifyFragment.class);
        if (hasDialog) {
            return false;
        }
        hasDialog = FragmentChecks.hasVisibleFragment(fragmentManager, OnlineMusicFragment.class);
        if (hasDialog) {
            return false;
        }
        hasDialog = FragmentChecks.hasVisibleFragment(fragmentManager, VideoSelectionCenterFragment.class);
        if (hasDialog) {
            return false;
        }
        return true;
    }

    /**
     * Ids of 0 or below are ignored. Any other id is added to the store's recent-id set if absent,
     * or removed if present, with a different toast string for each case.
     */
    public void toggleFavorite(int id) {
        if (id > 0) {
            if (!UserSelectionStore.getInstance(context).containsRecentId(id)) {
                UserSelectionStore.getInstance(context).addRecentId(id);
                AppToast.showText(context, context.getString(R.string.uh));
            } else {
                UserSelectionStore.getInstance(context).removeRecentId(id);
                AppToast.showText(context, context.getString(R.string.ui));
            }
        }
    }

    /**
     * Returns the live list, not a copy; it is null before the first load callback.
     */
    public List<StickerInfo> getEffectItems() {
        return effectItems;
    }

    /**
     * Pauses playback before changing effects. Above 30 clips, the same two manager calls run
     * through applyEffectSetting on RxJava's single scheduler, and the event is posted on the main
     * thread. With 30 or fewer clips, everything runs synchronously on the caller's thread and no
     * loading view is shown.
     */
    public void selectEffect(int effect, boolean on) {
        MediaPlayerWrapper.getInstance().pause();
        TimelineManager tm = TimelineManager.getInstance(context);
        int clipCount = tm.getClipCount();

        if (clipCount > 30) {
            view.setLoading(true);
            Observable.fromCallable(() -> applyEffectSetting(effect, on)).subscribeOn(Schedulers.single()).observeOn(MainThreadSchedulers.mainThread()).doOnSubscribe(sub -> doNothing(sub)).subscribe(result -> onApplySuccess(result), error -> onApplyError(error));
        } else {
            EffectDataManager.getInstance(context).setEffectMode(effect);
            EffectDataManager.getInstance(context).applyClipEffects(on);
            TimelineChangedEvent event = new TimelineChangedEvent(TimelineManager.getInstance(context).getTotalDuration());
            sessionManager.post(event);
        }
    }

}
