/*
 * Presenter for an effect-editing screen that edits a working copy of an effect clip (currentClip)
 * next to a snapshot (originalClip) used to detect and classify changes. onCreate restores the
 * index, start time and both clips, loads effect groups asynchronously, seeks the player into the
 * effect's range and prepares the effect renderer in the background. Choosing an effect writes its
 * id, path and name into currentClip and mirrors it into the clip stored in mClips.
 * rangeStart/rangeEnd confine playback to that clip's span, and segmentClips lists the video clips
 * it covers. onResume2 commits the working copy to mClips with history recording off, resets
 * playback and closes the fragment.
 */
package com.jalralin.mvp.presenter;

import app.media.model.MediaEntry;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.util.Consumer;

import com.jalralin.instashot.common.ClipItem;
import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.fragment.video.VideoEffectFragment;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.util2.EventBusHelper;
import jp.co.cyberagent.android.gpuimage.entity.ImageAdjustment;
import app.material.CategoryManager;
import app.material.MaterialManager;
import app.media.model.MediaGroup;
import event.PlaybackInfo;
import app.editor.playback.AnalyticsEvent;
import records.HistoryRecorder;
import slideshow.videomaker.music.photoslideshow.R;
import strings.StringDecoder;
import graphics.timeline.TimelineLayoutUtils;
import app.util.AppLog;
import app.mvp.view.EffectListView;

public class VideoEffectPresenter extends VideoPlaybackPresenter<EffectListView> {
    private final String logTag = StringDecoder.decode("", "");
    /**
     * -1 means no existing clip; hasChangesSince treats any negative value as a new clip.
     */
    private int clipIndex = -1;
    /**
     * Timeline start for a newly created clip and for the fallback lookup in getCurrentOrLastClip;
     * -1 when nothing was saved.
     */
    private long startTime = 0L;
    /**
     * Lets setEffectMode ignore a request that matches the current state.
     */
    private boolean effectMode = false;
    /**
     * Filter settings taken off the clips while effect mode is on, stored in the same order as
     * those clips so they can be restored by index.
     */
    private ArrayList<ImageAdjustment> savedAdjustments = new ArrayList<>();
    private final PlaybackInfo playbackInfo = new PlaybackInfo();
    /**
     * Set when changes are committed in onResume2; from then on supportsSeek returns false.
     */
    private boolean skipRestore = false;
    private ClipItem currentClip, originalClip;
    /**
     * Playback window for the chosen effect. startPlayback seeks to rangeStart, and
     * getCurrentPosition clamps into this window.
     */
    private long rangeStart, rangeEnd;
    /**
     * Video clips from the one at rangeStart through the one at rangeEnd, rebuilt by
     * collectTimelineClips.
     */
    private ArrayList<VideoClipItem> segmentClips = new ArrayList<>();
    /**
     * Stays null until seekToSegment applies an effect; getCurrentPosition only clamps to rangeEnd
     * once it is set.
     */
    private VideoClipProperty clipProperty;
    private final CategoryManager categoryManager = CategoryManager.INSTANCE;
    private long lastPosition;

    public VideoEffectPresenter(EffectListView effectListView) {
        super(effectListView);
    }

    /**
     * Looks up the entry for currentClip's effect id and has the view show it within the group. It
     * stops if either the group or the entry is null.
     */
    private void applySegment(MediaGroup group, boolean containsPic) {
        isEditable();
        int itemIndex = currentClip.getEffectProperty().getEffectId();
        MediaEntry item = categoryManager.findItemById(itemIndex);
        if (group == null || item == null) return;
        ((EffectListView) view).updateSegment(group, item, containsPic);
        ((EffectListView) view).setSegmentIndex(group, itemIndex);
    }

    /**
     * Pauses and makes items selectable, then asks the category manager to locate the current
     * effect. When the group resolves, it seeks to that effect at the later of the saved seek
     * position and the current position. It returns early if there is no video clip at
     * currentIndex or no working clip.
     */
    private void prepareSegments() {
        player.pause();
        mItemManager.setAllItemsSelectable(true);
        if(mClipManager.getItem(currentIndex) == null || currentClip == null) return;
        int item = currentClip.getEffectProperty().getEffectId();
        categoryManager.findItemPositionAsync(
                context,
                item,
                null,
                itemList -> ignoreSegments(itemList),
                new Consumer<MediaGroup>() {
                    @Override
                    public void accept(MediaGroup group) {
                        long position = Math.max(savedSeekPosition, getCurrentPosition());
                        seekToSegment(
                                categoryManager.findItemById(currentClip.getEffectProperty().getEffectId()),
                                position);
                    }
                }
        );
    }

    /**
     * Setting the range to 0..Long.MAX_VALUE lifts the effect window so that the whole timeline
     * plays again. The position is then synced and remembered.
     */
    private void resetPlayback() {
        player.pause();
        player.setRange(0, Long.MAX_VALUE);
        lastPosition = seekToCurrentPosition();
    }

    /**
     * Effect id 0 makes the range the whole project; any other id uses the clip's start through
     * start+duration-1, both capped at the total duration. For example, with a total of 10000,
     * start 8000 and duration 5000, the range is 8000..min(10000, 12999) = 10000. The final seek
     * runs even when clip or segment is null.
     */
    private void seekToSegment(MediaEntry segment, long position) {
        VideoClip2 clip = findCurrentClipItem();
        player.pause();
        if (clip != null && segment != null) {
            applySegmentToClip(segment);
            if(segment.id == 0) {
                rangeStart = 0L;
                rangeEnd = mClipManager.getTotalDuration();
            } else {
                rangeStart = Math.min(mClipManager.getTotalDuration(), currentClip.getStartTime());
                rangeEnd = Math.min(mClipManager.getTotalDuration(), rangeStart + currentClip.getDuration() - 1);
            }
            clipProperty = clip.getClipProperty();
            player.setRange(rangeStart, rangeEnd);
            AppLog.error(logTag, StringDecoder.decode("", "") + clipProperty.startTime + StringDecoder.decode("", "") + clipProperty.endTime);
            collectTimelineClips();
        }
        player.seekTo(-1, position, true);
    }

    private boolean isEditable() {
        return true;
    }

    /**
     * History recording is off while mClips changes. An existing clip at clipIndex is replaced, or
     * removed if the working copy is empty. With no existing clip, a non-empty working copy is
     * appended and selected 100 ms later, and an empty one causes the last entry to be removed.
     */
    private void saveClipChanges() {
        HistoryRecorder.getInstance(context).setEnabled(false);
        ClipItem clip = findCurrentClip();
        if (clip != null) {
            if (!clip.isEmpty()) {
                mClips.replace(currentClip, clipIndex);
            } else {
                mClips.remove(clipIndex);
            }
        } else if (!currentClip.isEmpty()) {
            mClips.setSelected(mClips.size() - 1, false);
            mClips.add(currentClip);
            delayUpdateClip(currentClip);
        } else {
            if (currentClip.isEmpty()) mClips.remove(mClips.size() - 1);
        }
        HistoryRecorder.getInstance(context).setEnabled(true);
    }

    /**
     * The stored clip is only updated when one exists and has an effect property, so mClips shows
     * the choice immediately.
     */
    private void applySegmentToClip(MediaEntry item) {
        currentClip.setName(item.title);
        currentClip.getEffectProperty().setEffectId(item.id);
        currentClip.getEffectProperty().setEffectPath(item.path);

        ClipItem clip = getCurrentOrLastClip();
        if (clip == null || clip.getEffectProperty() == null) return;
        clip.copyFrom(currentClip);
    }

    /**
     * When clipIndex resolves to nothing, this uses the clip at startTime.
     */
    private ClipItem getCurrentOrLastClip() {
        ClipItem clip = findCurrentClip();
        return clip == null ? mClips.getClipAt(startTime) : clip;
    }

    private ClipItem findCurrentClip() {
        return mClips.getClip(clipIndex);
    }

    /**
     * Starts from the clip at clipIndex, which a JSON copy in the bundle replaces when present,
     * and copies it into a fresh clip from createNewClip. The fresh clip is appended to mClips
     * when there was no source clip or when mClips is empty; otherwise it is returned without
     * being added.
     */
    private ClipItem restoreClip(Bundle savedState) {
        ClipItem clip = findCurrentClip();
        if (savedState != null) {
            String json = savedState.getString(StringDecoder.decode("", ""));
            if (!TextUtils.isEmpty(json)) {
                clip = new Gson().fromJson(json, ClipItem.class);
            }
        }

        ClipItem item = createNewClip();
        if (clip != null) {
            item.copyFrom(clip);
            if (mClips.size() > 0) {
                return item;
            }
        }
        mClips.add(item);
        return item;
    }

    /**
     * Prefers the JSON snapshot and otherwise clones currentClip, so it must run after currentClip
     * is set, as restoreState does. It returns null when neither is available.
     */
    private ClipItem restoreOriginalClip(Bundle savedState) {
        if (savedState != null) {
            String json = savedState.getString(StringDecoder.decode("", ""));
            if (!TextUtils.isEmpty(json)) {
                return new Gson().fromJson(json, ClipItem.class);
            }
        }

        if (currentClip != null) {
            try {
                return (ClipItem) currentClip.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return null;
        }

        return null;
    }

    /**
     * Whenever intentExtras exists its index wins, and a missing key there gives 0. Otherwise the
     * saved index is used, with -1 when absent.
     */
    private int readClipIndex(Bundle savedState, Bundle intentExtras) {
        if (intentExtras != null) {
            return intentExtras.getInt(StringDecoder.decode("", ""));
        }
        return savedState != null ? savedState.getInt(StringDecoder.decode("", ""), -1) : -1;
    }

    /**
     * Counts video clips whose filter setting is not blank. Each item at 0..size-1 is assumed
     * non-null.
     */
    private int countVisibleClips() {
        int visibleCount = 0;
        int size = mClipManager.size();
        for (int i = 0; i < size; i++) {
            ImageAdjustment filterProperty = mClipManager.getItem(i).getFilterProperty();
            if (!filterProperty.isBlank()) {
                ++visibleCount;
            }
        }
        return visibleCount;
    }

    /**
     * Uses the gap up to the first clip, in list order, that starts after position, capped at the
     * default duration. For example, position 2000 and a clip starting at 3500 give 1500 when the
     * default is larger. With no such clip, the default duration is used.
     */
    private long getMaxDuration(long position) {
        List<ClipItem> clips = mClips.getClips();
        for (int i = 0; i < clips.size(); i++) {
            if (clips.get(i).getStartTime() > position) {
                long duration = clips.get(i).getStartTime() - position;
                return Math.min(duration, com.jalralin.track.TrackSizes.getDefaultDuration());
            }
        }
        return com.jalralin.track.TrackSizes.getDefaultDuration();
    }

    /**
     * Names are compared ignoring case, together with start time, row and effect property. A null
     * on either side counts as different.
     */
    private boolean isSameClip(ClipItem original, ClipItem current) {
        if (original == null || current == null) {
            return false;
        }
        if (original.getName().equalsIgnoreCase(current.getName())
                && original.getStartTime() == current.getStartTime()
                && original.getRow() == current.getRow()
                && original.getEffectProperty().equals(current.getEffectProperty())) {
            return true;
        }
        return false;
    }

    @Override
    public void onPositionChanged(long currentPosUs) {
        super.onPositionChanged(currentPosUs);
        view.updateView();
    }

    public void refreshPlayback() {
        if (isEditable()) {
            resumePlayback();
        }
    }

    /**
     * No stored clip at the index means an add. An empty original or a non-empty working copy
     * means an edit. Only an original that had an effect together with an emptied working copy
     * means a delete.
     */
    @Override
    protected int getErrorCode() {
        ClipItem clip = findCurrentClip();
        if (clip == null) {
            return AnalyticsEvent.EFFECT_ADD;
        }

        if (originalClip.isEmpty() || !currentClip.isEmpty()) {
            return AnalyticsEvent.EFFECT_EDIT;
        }

        return AnalyticsEvent.EFFECT_DELETE;
    }

    /**
     * Effect resources are released before the timeline is resynced to the current position.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        com.jalralin.instashot.effect.EffectUtils.release();
        updateTimeline(getCurrentPosition());
    }

    @Override
    public String getLogTag() {
        return logTag;
    }

    /**
     * restoreState must run first because prepareSegments and loadSegmentList read currentClip.
     * The count adds the number of effect clips to the number of video clips with a non-blank
     * filter.
     */
    @Override
    public void onCreate(Intent intentExtras, Bundle savedState, Bundle extras2) {
        super.onCreate(intentExtras, savedState, extras2);
        restoreState(savedState, extras2);
        prepareSegments();
        loadSegmentList(currentClip);
        prepareEffectRect();
        playbackInfo.count = mClips.size() + countVisibleClips();
    }

    /**
     * Stores the working copy and the snapshot as JSON, plus the clip index.
     */
    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        savedState.putString(StringDecoder.decode("", ""), new Gson().toJson(currentClip));
        savedState.putString(StringDecoder.decode("", ""), new Gson().toJson(originalClip));
        savedState.putInt(StringDecoder.decode("", ""), clipIndex);
    }

    @Override
    public boolean supportsSeek() {
        return !skipRestore && super.supportsSeek();
    }

    /**
     * Takes its clips from segmentClips, or from the current clip item when that list is empty.
     * Enabling mutes audio, saves each clip's filter in order and replaces it with a blank
     * ImageAdjustment; disabling restores filters by index. effectMode is updated before the empty
     * check, so a request with no clips still flips the flag.
     */
    public void setEffectMode(boolean enabled) {
        if (effectMode == enabled) {
            return;
        }
        if (!view.isShowingFragment(VideoEffectFragment.class)) {
            return;
        }

        effectMode = enabled;
        ArrayList<VideoClipItem> clips = new ArrayList<>();
        if (segmentClips != null && !segmentClips.isEmpty()) {
            clips.addAll(segmentClips);
        } else {
            VideoClipItem clip = findCurrentClipItem();
            if (clip != null) {
                clips.add(clip);
            }
        }

        if (clips.isEmpty() || currentClip == null) {
            return;
        }
        player.setAudioEnabled(!enabled);

        if (enabled) {
            // Keep the clips' filter settings so they can be put back later.
            savedAdjustments.clear();
            for (VideoClipItem clip : clips) {
                savedAdjustments.add(clip.getFilterProperty());
                clip.setFilterProperty(new ImageAdjustment());
            }

        } else {
            for (int i = 0; i < clips.size(); ++i) {
                VideoClipItem clip = clips.get(i);
                if (savedAdjustments != null && i < savedAdjustments.size()) {
                    clip.setFilterProperty(savedAdjustments.get(i));
                }
            }

        }
        hideLoading();
    }


    /**
     * Turning effect mode off here restores filters and audio when the screen is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        setEffectMode(false);
    }

    /**
     * For a new clip (negative index), any non-empty working copy counts as a change. A stored
     * clip that has vanished always counts as a change. Otherwise the snapshot is compared, except
     * when the call comes from a seek.
     */
    @Override
    protected boolean hasChangesSince(boolean fromSeek) {
        if (clipIndex < 0) {
            return !currentClip.isEmpty();
        }
        if (findCurrentClip() == null) {
            return true;
        }
        if (!fromSeek) {
            return !isSameClip(originalClip, currentClip);
        }
        return false;
    }

    /**
     * Returns true with no clip item. Otherwise the filter path, HSL values and all clips must
     * validate, checked in that order and stopping at the first failure.
     */
    @Override
    protected boolean canLoad() {
        // Reads the filter settings from the current clip item.
        VideoClipItem clip = findCurrentClipItem();
        if (clip == null) {
            return true;
        }

        final ImageAdjustment adjust = clip.getFilterProperty();
        boolean res = validatePaths(MaterialManager.INSTANCE.findNameById(adjust.getMode()), null);
        res = res && validateFilterParams(adjust.getHsl());
        res = res && validateClips(mClips.getClips());

        return res;
    }

    /**
     * Playback always restarts from the start of the effect range.
     */
    @Override
    public void startPlayback() {
        player.seekTo(-1, rangeStart, true);
        player.start();
    }

    public float getItemValue(MediaEntry segment, boolean updateSegments) {
        segment.getClass();
        throw null;
    }

    public boolean checkSegment(MediaEntry segment) {
        return false;
    }

    /**
     * Returns false if either argument is null.
     */
    public boolean containsSegment(MediaGroup displayedGroup, MediaEntry segment) {
        if (displayedGroup == null || segment == null) return false;
        return categoryManager.containsItem(displayedGroup, segment);
    }

    /**
     * An effect counts as the default when its id is 0 or its path is null or empty.
     */
    public boolean isDefaultSegment(MediaEntry segment) {
        return segment.id == 0 || TextUtils.isEmpty(segment.path);
    }

    /**
     * State 1 is swallowed; every other state goes to the parent.
     */
    @Override
    public void onStateChanged(int state, int width, int height, int durationUs) {
        if (state != 1) {
            super.onStateChanged(state, width, height, durationUs);
        }
    }

    /**
     * Loads groups of the given type asynchronously, with separate callbacks for the loading
     * indicator, the group list and the resolved group.
     */
    public void loadSegments(int type) {
        categoryManager.findItemAsync(
                context,
                type,
                b -> setLoadingVisible(b),
                itemList -> showSegments(type, itemList),
                group -> applySegmentItem(group)
        );
    }

    /**
     * The effect id is read again from clip inside the list callback, so the position shown
     * reflects any change made while loading.
     */
    public void loadSegmentList(ClipItem clip) {
        int effectId = clip.getEffectProperty().getEffectId();
        categoryManager.findItemPositionAsync(
                context,
                effectId,
                new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean show) {
                        ((EffectListView) view).setLoading(show);
                    }
                },
                new Consumer<List<MediaGroup>>() {
                    @Override
                    public void accept(List<MediaGroup> groups) {
                        int pos = categoryManager.indexOfItem(groups, clip.getEffectProperty().getEffectId());
                        ((EffectListView) view).showGroups(groups, pos);
                    }
                },
                new Consumer<MediaGroup>() {
                    @Override
                    public void accept(MediaGroup group) {
                        applySegment(group, false);
                    }
                }
        );
    }

    /**
     * Updates the working copy first and then mirrors it into the stored clip, if there is one
     * with an effect property.
     */
    public void setClipSpeed(float speed) {
        currentClip.getEffectProperty().setSpeed(speed);

        ClipItem clipItem = getCurrentOrLastClip();
        if (clipItem != null && clipItem.getEffectProperty() != null) {
            clipItem.copyFrom(currentClip);
        }

        hideLoading();
    }

    public void applyClipVolume(float volume) {
        setClipVolume(volume);
        hideLoading();
    }

    /**
     * Uses the same mirroring as setClipSpeed but leaves the loading state alone; applyClipVolume
     * adds hideLoading.
     */
    public void setClipVolume(float volume){
        currentClip.getEffectProperty().setVolume(volume);

        ClipItem clipItem = getCurrentOrLastClip();
        if (clipItem == null || clipItem.getEffectProperty() == null) {
            return;
        }

        clipItem.copyFrom(currentClip);
    }

    /**
     * A non-default effect seeks to rangeStart and plays. The default effect (id 0) keeps the
     * later of the saved and current positions and pauses.
     */
    public void seekToSegmentPosition(MediaEntry segment) {
        long position =  Math.max(savedSeekPosition, getCurrentPosition());
        position = segment.id != 0 ? rangeStart : position;
        seekToSegment(segment, position);
        if(segment.id != 0) {
            player.start();
        } else {
            player.pause();
        }
        resumePlayback();
    }

    /**
     * Returns true after committing the working copy, resetting playback, closing the fragment and
     * posting the playback state. The false branch resets to the default effect instead.
     */
    @Override
    public boolean onResume2() {
        super.onResume2();
        stopRestore();
        if (!isEditable()) {
            resetToDefaultClip();
            MediaEntry segment = categoryManager.findItemById(0);
            seekToSegment(segment, getCurrentPosition());
            hideLoading();
            resumePlayback();
            return false;
        }
        skipRestore = true;
        saveClipChanges();
        resetPlayback();
        view.removeFragment(VideoEffectFragment.class);
        setPlaybackState(false);
        publishPlaybackState();
        return true;
    }

    private static void ignoreEvent(oh.b_2 d) {}

    private static void ignoreSegments(List itemList) {}

    /**
     * A new clip starts at startTime, gets a length from getMaxDuration and has the default name.
     */
    private ClipItem createNewClip() {
        ClipItem clip = new ClipItem(null);
        TimelineLayoutUtils.setTimeRange(clip, this.startTime, 0L, getMaxDuration(this.startTime));
        clip.setName(this.context.getString(R.string.o0));
        return clip;
    }

    /**
     * The callable reads the project ratio and the preview rectangle, then prepares EffectUtils at
     * that width and height. The success consumer does nothing.
     */
    private void prepareEffectRect(){
        kh.h_2.n(new Callable<Boolean>() {
              @Override
              public Boolean call() {
                  float f = VideoEffectPresenter.this.mClipManager.getRatio();
                  Rect rect = VideoEffectPresenter.this.previewLayout.getPreviewRect(f);
                  com.jalralin.instashot.effect.EffectUtils.prepare(VideoEffectPresenter.this.context, rect.width(), rect.height());
                  return true;
              }
          }).C(ei.a_2.b())
          .s(nh.a_2.a())
          .k(b -> ignoreEvent(b))
          .x(new io.reactivex.functions.Consumer<Boolean>() {
              @Override
              public void accept(Boolean aBoolean) {
              }
          });
    }

    private void updateClip(ClipItem item) {
        mClips.select(item);
    }

    /**
     * Selection is posted 100 ms later on the main handler rather than applied at once.
     */
    private void delayUpdateClip(ClipItem item) {
        mainHandler.postDelayed(() -> updateClip(item), 100L);
    }

    private void setLoadingVisible(Boolean show) {
        view.setLoading(show);
    }

    private void showSegments(int type, List itemList) {
        ((EffectListView) view).showGroups(itemList, type);
    }

    private void applySegmentItem(MediaGroup group) {
        applySegment(group, false);
    }

    /**
     * Sets effect id 0, a null path and the default name, mirrors this into the stored clip and
     * selects the first position in the view.
     */
    private void resetToDefaultClip() {
        currentClip.setName(context.getString(R.string.o0));
        currentClip.getEffectProperty().setEffectId(0);
        currentClip.getEffectProperty().setEffectPath(null);

        ClipItem clip = getCurrentOrLastClip();
        if (clip != null && clip.getEffectProperty() != null) {
            clip.copyFrom(currentClip);
        }

        view.setSelectedPosition(0);
    }

    private long seekToCurrentPosition() {
        long position = getCurrentPosition();
        updateTimeline(position);
        return position;
    }

    /**
     * The player position is converted to timeline time for playbackInfo and the view. The player
     * is seeked and the clip containing the position is highlighted.
     */
    private void updateTimeline(long position) {
        long timelinePosition = toTimelineTime(-1, position);
        playbackInfo.position = timelinePosition;

        player.seekTo(-1, position, true);
        ClipPosition range = locate(position);
        view.setSelectedClip(range.index, range.startTime);
        view.updateTimePosition(timelinePosition);
    }

    /**
     * The event's type comes from getErrorCode (add, edit or delete), and it is posted on the
     * event bus.
     */
    private void publishPlaybackState() {
        playbackInfo.type = getErrorCode();
        playbackInfo.duration = getDuration2();
        EventBusHelper.getInstance().post(playbackInfo);
    }

    /**
     * Returns -1 when there is no bundle or no value.
     */
    private long readStartTime(Bundle savedState) {
        return savedState != null ? savedState.getLong(StringDecoder.decode("", ""), -1L) : -1L;
    }

    /**
     * Order matters: restoreClip uses clipIndex and startTime, and restoreOriginalClip may clone
     * currentClip.
     */
    private void restoreState(Bundle savedState, Bundle intentExtras) {
        this.clipIndex = readClipIndex(savedState, intentExtras);
        this.startTime = readStartTime(savedState);
        this.currentClip = restoreClip(intentExtras);
        this.originalClip = restoreOriginalClip(intentExtras);
    }

    /**
     * Clears the list, then adds every video clip by index from the one at rangeStart to the one
     * at rangeEnd inclusive.
     */
    private void collectTimelineClips() {
        VideoClipItem startClip = mClipManager.findClipAt(rangeStart);
        VideoClipItem endClip = mClipManager.findClipAt(rangeEnd);
        int startIndex = mClipManager.indexOf(startClip);
        int endIndex = mClipManager.indexOf(endClip);
        segmentClips.clear();
        for (int i = startIndex; i <= endIndex; ++i) {
            VideoClipItem clip = mClipManager.getItem(i);
            segmentClips.add(clip);
        }
    }

    /**
     * Clamps currentPosition up to rangeStart, and down to rangeEnd only once clipProperty is set.
     * For example, with range 8000..10000 and a position of 12000, the result is 10000 after an
     * effect is applied and 12000 before.
     */
    @Override
    long getCurrentPosition() {
        long start = Math.max(rangeStart, currentPosition);
        if(clipProperty == null) {
            return start;
        }
        return Math.min(rangeEnd, start);
    }


}
