/*
 * Loads the effect template groups from a raw JSON resource on an I/O thread, caches them, and
 * uses them to turn the chosen effect mode into a transition id for each clip. applyClipEffects
 * reads effectMode and effectId and resolves an id for every clip except the last through
 * resolveEffectId. It then stretches each clip's time range by its overlap and pushes the new clip
 * properties to the shared player. findEffectById, findGroupByEffectId and the pool-based modes of
 * resolveEffectId only see what loadEffects has cached, so they return null or 0 until a load has
 * finished. One instance serves the whole process, so the mode, id and cache set by one caller are
 * seen by all others.
 */
package app.ui3;

import android.content.Context;

import app.util.IoUtils;
import app.util.ThreadUtils;
import app.util2.PreferenceHelper;

import com.jalralin.instashot.common.StickerInfo;
import com.jalralin.instashot.common.TemplateGroupInfo;
import com.jalralin.instashot.common.TimelineManager;
import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.videoengine.TrimInfo;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.mvp.presenter.MediaPlayerWrapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Consumer;

import com.torsavia.slideshow.edit.loaddata.UserSelectionStore;

import strings.StringDecoder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import slideshow.videomaker.music.photoslideshow.R;

/**
 * Loads video-effect templates and applies a chosen effect across the
 * timeline clips.
 */
public class EffectDataManager {

    /**
     * Created lazily by getInstance; only the context passed on the first call is used.
     */
    private static EffectDataManager instance;
    /**
     * Upper bound on the overlap added to a clip, used whenever the image clip duration is at
     * least 2000000. It is public and static, so a change affects every later apply.
     */
    public static int maxDuration = 1000000;
    /**
     * Cached template groups, replaced by setEffectGroups and read by every lookup. Their order
     * matters, because modes 2005 to 2008 pick groups 2 to 5 by index.
     */
    private final List<TemplateGroupInfo> effectGroups = new ArrayList<>();
    /**
     * In modes 2000 to 2008, any value other than -1 replaces the mode as the key passed to
     * resolveEffectId.
     */
    private int effectId = 0;
    private final TimelineManager clipManager;
    /**
     * Zero or negative gives every clip its plain duration with no overlap. Values 2000 to 2008
     * are resolved per clip position, and other positive values are used directly as the id.
     */
    private int effectMode = 0;
    /**
     * Subscription of the running load, kept so that cancelLoading can dispose it.
     */
    private Disposable loadDisposable;
    private boolean enabled = true;

    private EffectDataManager(Context context) {
        clipManager = TimelineManager.getInstance(context);
    }

    /**
     * Double-checked creation under the class lock, so concurrent first calls build a single
     * instance.
     */
    public static EffectDataManager getInstance(Context context) {
        if (instance == null) {
            synchronized (EffectDataManager.class) {
                if (instance == null) {
                    instance = new EffectDataManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Reads the whole raw resource as one string and lets Gson parse it into a list of groups. A
     * missing resource or malformed JSON throws, and the exception reaches the load's error
     * handler.
     */
    private List<TemplateGroupInfo> loadEffectGroups(Context context) {
        String json = IoUtils.readStream(context.getResources().openRawResource(R.raw.k), StringDecoder.decode("", ""));
        return (List) new Gson().fromJson(json, new TypeToken<List<TemplateGroupInfo>>() {
        }.getType());
    }

    private List<TemplateGroupInfo> readEffectGroups(Context context) {
        return loadEffectGroups(context);
    }

    private static void logError(Throwable th) {
    }

    private static void acceptTrue(Consumer consumer, Disposable disposable) throws Exception {
        consumer.accept(Boolean.TRUE);
    }

    private static void acceptFalse(Consumer consumer) throws Exception {
        consumer.accept(Boolean.FALSE);
    }

    /**
     * Runs readEffectGroups on the I/O scheduler and delivers the result on the main thread. There
     * the list is cached before onSuccess sees it, so onSuccess can already use the lookups. An
     * error goes to logError and ends the stream without calling onComplete.
     */
    private Disposable loadEffectGroupsAsync(Context context, Consumer<? super Disposable> onSubscribe, Consumer<List<TemplateGroupInfo>> onSuccess, Action onComplete) {
        return Observable.fromCallable(() -> EffectDataManager.this.readEffectGroups(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(onSubscribe)
                .subscribe(new Consumer<List<TemplateGroupInfo>>() {
                    @Override
                    public void accept(List<TemplateGroupInfo> list) throws Exception {
                        EffectDataManager.this.setEffectGroups(list);
                        if (onSuccess != null) {
                            onSuccess.accept(list);
                        }
                    }
                }, e -> logError(e), onComplete);
    }

    /**
     * A null list keeps the old cache. Otherwise the contents are replaced in place, so the
     * effectGroups list object itself never changes.
     */
    private void setEffectGroups(List<TemplateGroupInfo> list) {
        if (list == null) {
            return;
        }
        effectGroups.clear();
        effectGroups.addAll(list);
    }

    /**
     * Rebuilds every clip's time range from the image clip duration and the current mode, then
     * refreshes the player. apply only decides whether playback restarts afterwards.
     */
    public void applyClipEffects(final boolean apply) {
        List<VideoClipItem> clips = clipManager.getClips();
        // With no clip list nothing is changed and the player is not touched.
        if (clips == null) {
            return;
        }

        int i = 0;
        for (int index = 0; index < clips.size(); index++) {
            VideoClipItem clip = clips.get(index);
            if (clip == null) {
                continue;
            }

            TrimInfo overlap = clip.getOverlapInfo();
            long start;
            long end;

            // The last clip has no following clip to overlap, so, as in mode 0, its overlap is
            // reset and it gets exactly the image duration.
            if (effectMode <= 0 || index >= clips.size() - 1) {
                overlap.reset();
                long timeUs = PreferenceHelper.getImageClipDuration();
                start = clip.getStartTime();
                end = clip.getStartTime() + timeUs;
                clipManager.setClipTimeRangeSilently(clip, start, end);
            } else {
                int id = effectMode;
                // For modes 2000 to 2008 the key is effectId, or the mode itself when effectId is
                // -1, and resolveEffectId turns the key plus the clip index into an id. Any other
                // mode skips this switch and is used as the id unchanged.
                switch (effectMode) {
                    case 2000:
                    case 2001:
                    case 2002:
                    case 2003:
                    case 2004:
                    case 2005:
                    case 2006:
                    case 2007:
                    case 2008:
                        if (effectId != -1) {
                            id = effectId;
                        }
                        id = resolveEffectId(id, index);
                        break;
                }

                overlap.setRepeatAndReversed(id, false);
                long timeUs = PreferenceHelper.getImageClipDuration();
                // Worked example: a duration of 3000000 gives an overlap of 1000000, so end =
                // start + 4000000. A duration of 1500000 is under the threshold, so the overlap is
                // halved to 750000 and end = start + 2250000.
                long overlapTimeUs = maxDuration;
                if (timeUs < 2000000) {
                    overlapTimeUs = timeUs / 2;
                }
                overlap.setTimeUs(overlapTimeUs);
                start = clip.getStartTime();
                end = clip.getStartTime() + timeUs + overlapTimeUs;
                clipManager.setClipTimeRangeSilently(clip, start, end);
            }

            // The clip's media offset is taken from the manager by clip index, after that clip's
            // range has been set.
            clip.setMediaTimeOffset(clipManager.getStartOffset(index));
        }

        // Runs once, after every clip's range has been set in the loop above.
        clipManager.recalcTimes();
        // Playback is paused before the clip properties are replaced. Only the delayed task below
        // resumes it, and only when apply is true.
        MediaPlayerWrapper.getInstance().pause();

        int clipIndex;
        // i is 0 here, so each non-null clip's property is sent under its own list index.
        for (clipIndex = i; clipIndex < clips.size(); clipIndex++) {
            VideoClip2 clip2 = clips.get(clipIndex);
            if (clip2 != null) {
                MediaPlayerWrapper.getInstance().setClipProperty(clipIndex, clip2.toVideoClipProperty());
            }
        }

        // The restart is posted with a delay of 100. When apply is false the player stays paused.
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (apply) {
                    MediaPlayerWrapper.getInstance().restartPlayback();
                }
            }
        }, 100);
    }

    /**
     * Scans the groups in order and returns the first item whose type equals effectId. Null item
     * lists and null items are skipped. Returns null when nothing is cached or nothing matches.
     */
    public StickerInfo findEffectById(int effectId) {
        if (effectGroups.isEmpty()) {
            return null;
        }

        for (int i = 0; i < effectGroups.size(); i++) {
            List<StickerInfo> group = effectGroups.get(i).items;
            if (group != null) {
                for (int j = 0; j < group.size(); j++) {
                    StickerInfo sticker = group.get(j);
                    if (sticker != null && sticker.getType() == effectId) {
                        return sticker;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Same scan as findEffectById, but it returns the group that holds the item. The group whose
     * name equals the decoded name is skipped, so an effect listed only there gives null.
     */
    public TemplateGroupInfo findGroupByEffectId(int effectId) {
        if (effectGroups.isEmpty()) {
            return null;
        }

        for (int i = 0; i < effectGroups.size(); i++) {
            TemplateGroupInfo group = effectGroups.get(i);
            if (!group.groupName.equals(StringDecoder.decode("", ""))) {
                List<StickerInfo> items = group.items;
                if (items != null && !items.isEmpty()) {
                    for (int j = 0; j < items.size(); j++) {
                        if (items.get(j).getType() == effectId) {
                            return group;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Maps the stored ids, in their stored order, to cached items and drops ids that are not
     * found. The result is an empty list, never null, when no ids are stored or nothing has been
     * loaded yet.
     */
    public List<StickerInfo> getSelectedEffects(Context context) {
        List<StickerInfo> stickers = new ArrayList<>();
        List<Integer> ids = UserSelectionStore.getInstance(context).getIds();
        if (ids != null && !ids.isEmpty()) {
            Iterator<Integer> iterator = ids.iterator();
            while (iterator.hasNext()) {
                StickerInfo sticker = findEffectById(iterator.next());
                if (sticker != null) {
                    stickers.add(sticker);
                }
            }
        }

        return stickers;
    }

    public int getEffectId() {
        return effectId;
    }

    public int getEffectMode() {
        return effectMode;
    }

    /**
     * Modes 2 to 28 map to one fixed id whatever the position. The pattern modes cycle through a
     * fixed sequence by position modulo its length: mode 2000 at position 7 gives 7 % 5 = 2, which
     * returns 1. Unknown modes give 0.
     */
    public int resolveEffectId(int effectMode, int position) {
        List<StickerInfo> stickers;
        switch (effectMode) {
            case 2:
                return 1013;
            case 3:
                return 1012;
            case 4:
                return 4;
            case 5:
                return 1001;
            case 6:
                return 1003;
            case 7:
                return 12;
            case 8:
                return 11;
            case 9:
                return 10;
            case 10:
                return 9;
            case 11:
                return 1002;
            case 12:
                return 1007;
            case 13:
                return 1006;
            case 14:
                return 8;
            case 15:
                return 7;
            case 16:
                return 6;
            case 17:
                return 5;
            case 18:
                return 1000;
            case 19:
                return 2;
            case 20:
                return 3;
            case 21:
                return 1;
            case 22:
                return 4195312;
            case 23:
                return 1009;
            case 24:
                return 4195321;
            case 25:
                return 4195319;
            case 26:
                return 4195308;
            case 27:
                return 4195309;
            case 28:
                return 4195320;
            // Position-based patterns; an unmatched position falls through to the next pattern.
            case 0:
            case 2000:
                position %= 5;
                if (position == 0) {
                    return 1000;
                }
                if (position == 1) {
                    return 2;
                }
                if (position == 2) {
                    return 1;
                }
                if (position == 3) {
                    return 1002;
                }
                if (position == 4) {
                    return 4;
                }
            case 1:
            case 2001:
                position %= 5;
                if (position == 0) {
                    return 1006;
                }
                if (position == 1) {
                    return 4195308;
                }
                if (position == 2) {
                    return 4195320;
                }
                if (position == 3) {
                    return 1012;
                }
                if (position == 4) {
                    return 1009;
                }
            case 2002:
                position %= 5;
                if (position == 0) {
                    return 1013;
                }
                if (position == 1) {
                    return 1012;
                }
                if (position == 2) {
                    return 1003;
                }
                if (position == 3) {
                    return 1007;
                }
                if (position == 4) {
                    return 1006;
                }
            case 2003:
                position %= 4;
                if (position == 0) {
                    return 1002;
                }
                if (position == 1) {
                    return 4195308;
                }
                if (position == 2) {
                    return 4195309;
                }
                if (position == 3) {
                    return 4195320;
                }
            case 2004:
                // Cycles through nine ids; for example, position 10 gives 10 % 9 = 1, which
                // returns 12.
                switch (position % 9) {
                    case 0:
                        return 4;
                    case 1:
                        return 12;
                    case 2:
                        return 11;
                    case 3:
                        return 10;
                    case 4:
                        return 9;
                    case 5:
                        return 8;
                    case 6:
                        return 7;
                    case 7:
                        return 6;
                    case 8:
                        return 5;
                    default:
                        return 0;
                }
            case 2005:
                // Runs only when at least three groups exist (size - 1 >= 2) and group 2 has
                // items. It then cycles through that group's items: with 3 items, position 7 gives
                // slot 1, and that item's type is returned.
                if (!effectGroups.isEmpty() && effectGroups.size() - 1 >= 2 && (stickers = effectGroups.get(2).items) != null && !stickers.isEmpty()) {
                    int slot = position % stickers.size();
                    if (slot < stickers.size()) {
                        return stickers.get(slot).getType();
                    }
                }
                return 0;
            case 2006:
                if (!effectGroups.isEmpty() && effectGroups.size() - 1 >= 3 && (stickers = effectGroups.get(3).items) != null && !stickers.isEmpty()) {
                    int slot = position % stickers.size();
                    if (slot < stickers.size()) {
                        return stickers.get(slot).getType();
                    }
                }
                return 0;
            case 2007:
                if (!effectGroups.isEmpty() && effectGroups.size() - 1 >= 4 && (stickers = effectGroups.get(4).items) != null && !stickers.isEmpty()) {
                    int slot = position % stickers.size();
                    if (slot < stickers.size()) {
                        return stickers.get(slot).getType();
                    }
                }
                return 0;
            case 2008:
                if (!effectGroups.isEmpty() && effectGroups.size() - 1 >= 5 && (stickers = effectGroups.get(5).items) != null && !stickers.isEmpty()) {
                    int slot = position % stickers.size();
                    if (slot < stickers.size()) {
                        return stickers.get(slot).getType();
                    }
                }
                return 0;
            default:
                return 0;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * When groups are cached, they go straight to onData on the calling thread, onState is never
     * called, and an exception from onData is only printed. Otherwise an async load starts:
     * onState gets TRUE on subscribe, onData gets the list, and onState gets FALSE on completion.
     * A second call before the first load ends starts another load and overwrites loadDisposable.
     */
    public void loadEffects(Context context, Consumer<Boolean> onState, Consumer<List<TemplateGroupInfo>> onData) {
        if (!effectGroups.isEmpty()) {
            try {
                onData.accept(effectGroups);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        loadDisposable = loadEffectGroupsAsync(context, new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disp) throws Exception {
                acceptTrue(onState, disp);
            }
        }, onData, () -> acceptFalse(onState));
    }

    /**
     * Disposing stops delivery, so neither onData nor the FALSE state arrives. A second call finds
     * the field null and does nothing more.
     */
    public void cancelLoading() {
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
        loadDisposable = null;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setEffectId(int effectId) {
        this.effectId = effectId;
    }

    public void setEffectMode(int effectMode) {
        this.effectMode = effectMode;
    }
}
